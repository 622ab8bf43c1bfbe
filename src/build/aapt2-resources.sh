#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml); all inputs come as env vars.
#
#  1. unzips every AAR that maven-dependency-plugin copied to $AAR_MAIN / $AAR_TEST,
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by extracting it into
#     $CLASSES (main+runtime AARs) or $TEST_CLASSES (test-only AARs, e.g. androidx.test:monitor),
#  3. compiles the AARs' res/ and the project's res/ with Debian's aapt2,
#  4. links them into one resource APK with package id $PACKAGE_ID and the ids pinned in
#     $STABLE_IDS, and writes R.java for the project package and (--extra-packages) for every
#     AAR package that has an R.txt, all with the same ids.
set -euo pipefail

: "${AAPT2:=aapt2}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${JAR:=jar}"
for v in AAR_MAIN AAR_TEST WORK R_OUT CLASSES TEST_CLASSES MANIFEST RES_DIR STABLE_IDS PACKAGE_ID; do
  [ -n "${!v:-}" ] || { echo "aapt2-resources.sh: $v is not set" >&2; exit 2; }
done
# make every path absolute (the steps below cd into scratch directories)
for v in AAR_MAIN AAR_TEST WORK R_OUT CLASSES TEST_CLASSES MANIFEST RES_DIR STABLE_IDS FRAMEWORK_STUB ASSETS_DIR; do
  case "${!v:-}" in ''|/*) ;; *) printf -v "$v" '%s/%s' "$PWD" "${!v}" ;; esac
done
if ! command -v "$AAPT2" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "aapt2-resources.sh: needs Debian's aapt2 and framework-res.apk:" >&2
  echo "  apt-get install -y aapt android-framework-res" >&2
  exit 2
fi

shopt -s nullglob
rm -rf "$WORK/aar" "$WORK/compiled" "$WORK/stub" "$R_OUT"
mkdir -p "$WORK/aar" "$WORK/compiled" "$R_OUT" "$CLASSES" "$TEST_CLASSES"

overlays=()   # -R args: libraries (file-name order), then the project's own res (the last one wins)
packages=()   # --extra-packages

# extract zip $1 into folder $2 (dropping the jar manifest); unzip is ~6x faster here than one
# JDK `jar` process per archive, which is the fallback when unzip isn't installed
extract() {
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
  rm -f "$2/META-INF/MANIFEST.MF"
}

unpack_aar() { # $1 = aar file, $2 = class output dir, $3 = link its res (yes/no)
  local aar=$1 out=$2 link=$3 name dir pkg j
  name=$(basename "$aar" .aar)
  dir="$WORK/aar/$name"
  extract "$aar" "$dir"
  # classes.jar (+ libs/*.jar) -> class output dir
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$out"; fi
  done
  [ "$link" = yes ] || return 0
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    "$AAPT2" compile --dir "$dir/res" -o "$WORK/compiled/$name.zip"
    overlays+=(-R "$WORK/compiled/$name.zip")
  fi
}

for aar in "$AAR_MAIN"/*.aar; do unpack_aar "$aar" "$CLASSES" yes; done
for aar in "$AAR_TEST"/*.aar; do unpack_aar "$aar" "$TEST_CLASSES" no; done

"$AAPT2" compile --dir "$RES_DIR" -o "$WORK/compiled/app.zip"
overlays+=(-R "$WORK/compiled/app.zip")

includes=(-I "$FRAMEWORK_RES")
# Optional stub "android" package for framework attrs newer than framework-res.apk (API 29),
# e.g. android:attr/lStar referenced by androidx.core >= 1.7.0.
if [ -n "${FRAMEWORK_STUB:-}" ] && [ -d "$FRAMEWORK_STUB/res" ]; then
  mkdir -p "$WORK/stub"
  "$AAPT2" compile --dir "$FRAMEWORK_STUB/res" -o "$WORK/stub/res.zip"
  "$AAPT2" link -x -o "$WORK/stub/framework-stub.apk" \
    --manifest "$FRAMEWORK_STUB/AndroidManifest.xml" "$WORK/stub/res.zip"
  includes+=(-I "$WORK/stub/framework-stub.apk")
fi

assets=()   # the project's assets go into the same APK (Robolectric 4.18.1 reads no separate assets dir)
if [ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ]; then assets=(-A "$ASSETS_DIR"); fi

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

"$AAPT2" link -o "$WORK/resources.apk" \
  "${includes[@]}" \
  --manifest "$MANIFEST" \
  --package-id "$PACKAGE_ID" --allow-reserved-package-id \
  --stable-ids "$STABLE_IDS" \
  --auto-add-overlay \
  --java "$R_OUT" ${extra[@]+"${extra[@]}"} \
  --output-text-symbols "$WORK/R.txt" \
  ${assets[@]+"${assets[@]}"} \
  "${overlays[@]}"

echo "aapt2-resources.sh: $WORK/resources.apk, R.java for ${#packages[@]} AAR package(s) + the app"
