#!/bin/bash
# R.java for the app and the library packages whose code imports R, and the resource table Robolectric reads.
set -e
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages cn.com.torromex:cn.com.torromex.mobileshielduikit:cn.com.torromex.mobile.shield.sdk:quatetix.saas \
    -F target/resources.ap_
