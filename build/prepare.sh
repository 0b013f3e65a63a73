#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): stages the sources that are in the build,
# puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# Usage: build/prepare.sh TARGET_DIR
set -euo pipefail
T=$(realpath -m "$1")
cd "$(dirname "$0")/.."

# 1. Sources: all of src/main/java but the files and folders listed in build/out-of-build.txt.
rm -rf "$T/staged"
mkdir -p "$T/staged/r" "$T/classes" stubs
cp -al src/main/java "$T/staged/java"
{ grep -v "^\s*\(#\|$\)" build/out-of-build.txt || true; } | sed "s|^|$T/staged/java/|" | tr '\n' '\0' | xargs -0 rm -rf

# 2. AARs (unpacked by maven-dependency-plugin): their classes and jars go on the class path.
res_args=()
pkgs=$(grep -v '^\s*\(#\|$\)' build/r-packages.txt | paste -sd: -)
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  sum=$(md5sum < "$a")
  if [ "$(cat "$d/.aar-md5" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$d"
    unzip -qo "$a" -d "$d"
    echo "$sum" > "$d/.aar-md5"
    # aapt 1 knows no <id> tag in values: write it as the <item type="id"> that it reads.
    find "$d" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done

# 3. Resources: R for the app, each AAR and each package whose R the code names; the package for Robolectric.
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/staged/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
# The first commit's own R classes stay and keep their numbers: drop aapt's R of the same package.
(cd src/main/java && find . -name R.java) | while read -r r; do rm -f "$T/staged/r/$r"; done
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.fenvolin.qualator.buyer
EOT
