#!/bin/bash
# Builds the JNI stand-ins from stubs/native into target/native (java.library.path of the tests and the start).
set -e
cd "$(dirname "$0")/.."
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p target/native
gcc -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -shared -fPIC -o target/native/libSM2Partition.so stubs/native/SM2Partition.c
for lib in RSAPartition swsoftengine sslutil; do
    gcc -O2 -shared -fPIC -o target/native/lib$lib.so stubs/native/empty.c
done
