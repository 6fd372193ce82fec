#!/bin/bash
# Android build steps that Maven has no plugin for (no SDK, no Gradle):
#  1. unpack each AAR that maven-dependency-plugin copied to $OUT/aar-files(-test);
#     put its classes.jar and libs/*.jar classes into $OUT/classes (test scope: $OUT/test-classes)
#  2. aapt (v1): app res + every AAR's res -> R.java for the app and each library package
#     ($OUT/generated-sources/r) and a resources APK ($OUT/resources.ap_)
#  3. Robolectric's test_config.properties -> $OUT/test-classes/com/android/tools/
#  4. the sources to compile -> $OUT/app-src: src/main/java less the files the excluded list names,
#     and each library stand-in under stubs/ (the shop server is a test source root)
# usage: android-prepare.sh <basedir> <builddir> <app-package> <excluded-list>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; EXCLUDED=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest [patterns...]   (unzip if present, else the JDK's jar tool)
  local zip=$1 dest=$2; shift 2; mkdir -p "$dest"
  if command -v unzip >/dev/null; then unzip -qo "$zip" "$@" -d "$dest" 2>/dev/null || [ $? -eq 11 ]
  else (cd "$dest" && jar xf "$zip" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
       [[ " $* " == *kotlin_module* ]] && rm -f "$dest"/META-INF/*.kotlin_module; fi
}

# 1. AARs: main-scope classes -> $OUT/classes; test-scope classes -> $OUT/test-classes, without their
#    .kotlin_module files (androidx.test:monitor's is in a format Kotlin 1.7 cannot parse)
unpack_aars() { # aar-dir classes-dir [extra unzip excludes...]
  local src=$1 dst=$2; shift 2; mkdir -p "$dst"
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    local d="$OUT/aars/$(basename "$aar" .aar)"
    [ -d "$d" ] && continue
    extract "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$dst" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' "$@"; fi
    done
  done
}
unpack_aars "$OUT/aar-files" "$OUT/classes"
unpack_aars "$OUT/aar-files-test" "$OUT/test-classes" 'META-INF/*.kotlin_module'
chmod -R u+rwX,go+rX "$OUT/aars" "$OUT/classes" "$OUT/test-classes"   # some AARs store entries with mode 000

# 2. aapt
RES_ARGS=(); PKGS=()
for d in "$OUT"/aars/*/; do
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then   # libraries that own resources get an R class
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKGS+=("$APP_PKG.app")   # the code takes its ids from com.symerix.app.R too
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$OUT/generated-sources/r"
rm -rf "$OUT/generated-sources/r/"*
CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"
"${CMD[@]}"

# 3. Robolectric: binary resources from the APK above
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PKG
PROPS

# 4. sources
rm -rf "$OUT/app-src"; mkdir -p "$OUT/app-src"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' |
  grep -vxF -f <(grep -v '^#' "${EXCLUDED:-/dev/null}" 2>/dev/null || true) | tar -cf - -T - | tar -xf - -C "$OUT/app-src")
shopt -s nullglob
for d in "$BASE"/stubs/*/; do [ "$(basename "$d")" = shop-server ] || cp -r "$d". "$OUT/app-src/"; done
