#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-resources (pom.xml): unpacks the
# AndroidX AARs' classes onto the class paths, builds the resource apk with Debian's aapt and writes
# the test config that tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/gen
# Unpacked once; again only after the class output is gone.
[ -d $t/classes/androidx ] || rm -rf $t/aar
mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes
  [ -f $t/aars-main/$name.aar ] || out=$t/test-classes
  d=$t/aar/$name
  [ -d "$d" ] && fresh= || fresh=1
  [ -z "$fresh" ] || unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && [ -n "$fresh" ] && unzip -qo "$jar" -d $out -x 'META-INF/MANIFEST.MF'
  done
  [ $out = $t/classes ] || continue
  if [ -d "$d/res" ] && [ -n "$fresh" ]; then
    # Debian's aapt reads neither <id name=".."/> nor the newer android:lStar attribute.
    find "$d/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr name="android:lStar"\s*/>##g' {} +
  fi
  # These -v31 resources use platform colours and dimens newer than framework-res.apk (API 29);
  # the -v31/-v33 layouts (Glance's) need nothing newer and are kept.
  rm -rf "$d"/res/values-v31 "$d"/res/values-night-v31 "$d"/res/drawable-v31
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --max-res-version 33 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/gen --extra-packages "$extra"
# The app keeps its own R.java; the libraries' R classes are compiled here.
rm -f $t/gen/cz/brivanex/sal/R.java
find $t/gen -name R.java > $t/gen/sources.txt
javac -nowarn -d $t/classes @$t/gen/sources.txt
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
EOF
# The stub server's https certificate (stubs/server.js serves the update APK with it); the tests'
# JVM trusts it (surefire argLine).
[ -f $t/stub-tls.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -keystore $t/stub-tls.p12 \
  -storetype PKCS12 -storepass changeit -keypass changeit
