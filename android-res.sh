#!/usr/bin/env bash
# Helper for the Maven build (run by maven-antrun-plugin in generate-sources).
#   android-res.sh BUILD_DIR MANIFEST RES_DIR
# Optional env: EXTRA_R_PACKAGES=a.b:c.d  (more R packages with the app's ids)
#               ANDROID_FRAMEWORK_RES=/path/framework-res.apk
# Unpacks the AARs that maven-dependency-plugin copied to BUILD_DIR/aar/main (classes ->
# BUILD_DIR/classes, res -> aapt) and BUILD_DIR/aar/test (classes -> BUILD_DIR/test-classes),
# then writes BUILD_DIR/generated-sources/r/**/R.java and BUILD_DIR/resources.ap_ (Robolectric).
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: needs Debian packages aapt and android-framework-res" >&2; exit 1; }

X=$T/aar-x; rm -rf "$X" "$T/generated-sources/r"; mkdir -p "$X" "$T/generated-sources/r"
res_args=(-S "$RES"); pkgs=()

unpack() { # $1 = dir of .aar files, $2 = where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local n d; n=$(basename "$aar" .aar); d=$X/$n
    mkdir -p "$d/classes"
    (cd "$d" && "$JAR" xf "$aar")
    if [ -f "$d/classes.jar" ]; then
      (cd "$d/classes" && "$JAR" xf ../classes.jar && rm -rf META-INF/MANIFEST.MF)
      cp -r "$d/classes/." "$2/"
    fi
    if [ "$2" != "$T/test-classes" ]; then
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

more=${EXTRA_R_PACKAGES:-}
extra=$(printf "%s\n" "${pkgs[@]}" ${more//:/ } | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" -I "$FW" \
  -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"
