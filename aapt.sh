#!/bin/sh
# Run by exec-maven-plugin (generate-sources) from the project dir, after dependency:copy-dependencies
# has put the main AARs in target/aar/main and the test-only AARs in target/aar/test.
set -eu
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for a in $T/aar/main/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    # AAPT2-era values that Debian's aapt (v1) rejects: <id name=..>, format= on android: attrs in styleables
    # and android:lStar (API 31), unknown to Debian's API 29 framework-res.apk
    find "$d/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"/>##g; s# android:lStar="[^"]*"##g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case ":$PKGS:" in *":$p:"*) ;; *) PKGS="$PKGS:$p" ;; esac
done
for a in $T/aar/test/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd $T/test-classes && jar xf "$d/classes.jar")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES -I $FW \
  -J $T/generated-sources/r --extra-packages "${PKGS#:}" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenbenia.gps
P
