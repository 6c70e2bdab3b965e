#!/bin/bash
# Unpacks the classes of resource-free AARs: RxAndroid and xlog into the class output, androidx.test:monitor for the tests.
set -e
aar=$1; target=$2
mkdir -p "$target/classes"
cd "$aar"
for a in rxandroid3 rxandroid2 xlog monitor; do
    [ -f $a.jar ] || unzip -p $a.aar classes.jar > $a.jar
done
cd "$target/classes"
[ -d io/reactivex/rxjava3/android ] || unzip -qo "$aar/rxandroid3.jar"
[ -d io/reactivex/android ] || unzip -qo "$aar/rxandroid2.jar"
[ -d com/elvishew/xlog ] || unzip -qo "$aar/xlog.jar"
