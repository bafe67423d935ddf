#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# Input:  target/aar-files/{main,test}/*.aar  (copied there by maven-dependency-plugin)
# Output: target/classes, target/test-classes      <- classes.jar (+ libs/*.jar) of every AAR
#         target/generated-sources/r/**/R.java     <- R for the app and for each library package with resources
#         target/app-resources.ap_                 <- binary resources (resources.arsc) for Robolectric
#         target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
BASE=$(pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for f in /usr/bin/aapt "$FRAMEWORK"; do
  [ -e "$f" ] || { echo "aapt.sh: missing $f: apt-get install -y aapt android-framework-res" >&2; exit 1; }
done

# aapt v1 rejects some aapt2-era constructs found in AAR values XML; rewrite them.
fixup_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

# Unzip each AAR once into target/aar/{main,test}/<group.artifact-version>/ and put its classes on the
# class path by extracting classes.jar and libs/*.jar into target/classes (or target/test-classes).
explode() { # $1 = main|test, $2 = class output dir
  local f d j
  mkdir -p "$2"
  for f in "$T/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$1/$(basename "$f" .aar)"
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
    fixup_res "$d/res"
    touch "$d/.done"
  done
}

# A different set of AARs (e.g. a version bump without mvn clean): start over, leave no stale classes.
STAMP=$( (cd "$T/aar-files" && ls main test 2>/dev/null) | cksum)
if [ "$(cat "$T/aar/.stamp" 2>/dev/null)" != "$STAMP" ]; then
  rm -rf "$T/aar" "$T/classes" "$T/test-classes"
  mkdir -p "$T/aar"
fi
explode main "$T/classes"
explode test "$T/test-classes"
echo "$STAMP" > "$T/aar/.stamp"

APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
RES=(-S "$BASE/src/main/res")   # first -S wins: the app overrides libraries
PKGS=()
while IFS= read -r m; do
  d=$(dirname "$m")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then      # the library's code reads <its package>.R
    p=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
  fi
done < <(find "$T/aar/main" -name AndroidManifest.xml | sort)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/generated-test-resources/robolectric/com/android/tools"
ASSETS=()
if [ -d src/main/assets ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/app-resources.ap_"

cat > "$T/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/app-resources.ap_
android_custom_package=$APP_PKG
PROPS
