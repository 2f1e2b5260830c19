#!/bin/bash
# Unpacks the AARs of aars.txt into target/classes, links the resources with aapt, runs mvn test.
set -e
mkdir -p target/r target/aar
for c in $(eval echo $(cat aars.txt)); do
  d=target/aar/$c
  if [ ! -d $d ]; then
    mvn -q dependency:copy -Dartifact=$c:aar -DoutputDirectory=target
    unzip -qo target/*.aar -d $d
    rm target/*.aar
    sed -i '/"android:lStar"/d; s/<id /<item type="id" /g' $d/res/values/values.xml 2>/dev/null || true
  fi
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d target/classes; done
  [ -d $d/res ] && r="$r -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $r \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_ -J target/r --custom-package androidx.core \
  --extra-packages androidx.compose.ui:androidx.compose.material3:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.customview.poolingcontainer
javac -d target/classes $(find target/r -name R.java)
mvn test "$@"
