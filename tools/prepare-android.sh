#!/usr/bin/env bash
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
command -v "$AAPT" >/dev/null || { echo "prepare-android: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "prepare-android: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

# The AAR set changed (version bump, new dependency): drop what earlier builds unpacked.
fingerprint=$(cd "$T/aar" && ls -1 main/*.aar test/*.aar 2>/dev/null | sort | cksum)
if [ "$fingerprint" != "$(cat "$T/aar/.fingerprint" 2>/dev/null)" ]; then
  rm -rf "$T"/aar/main/*/ "$T"/aar/test/*/ "$T/classes" "$T/aar-test-classes"
fi

unpack() { # $1 dir holding *.aar, $2 where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d=${aar%.aar}
    [ -f "$d/.done" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    touch "$d/.done"
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/aar-test-classes"   # surefire additionalClasspathElements (kept out of its test scan)
echo "$fingerprint" > "$T/aar/.fingerprint"

res=(-S "$BASE/src/main/res")   # app first: the first -S wins over later ones
pkgs=()
for d in "$T"/aar/main/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  # a library whose R.txt is empty references no R class of its own
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

gen=$T/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$T/android"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$gen" \
  -F "$T/android/resources.ap_"

cfg=$T/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "prepare-android: R.java for $APP_PACKAGE + ${#pkgs[@]} library packages; $(( ${#res[@]} / 2 )) res dirs -> target/android/resources.ap_"
