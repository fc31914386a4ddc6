#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR where javac and
# the tests see them, runs Debian's aapt over the app's and the AARs' resources to make the R
# classes and the resource package, and tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools" "$target/aar-res"

res_args=(-S src/main/res)
packages=com.ralvanix.dpwork
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aar/$name
  rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$aar/res" ]; then
    # aapt rejects <id name="x"/>; the same entry as an item is accepted.
    rm -rf "$target/aar-res/$name" && cp -r "$aar/res" "$target/aar-res/$name"
    find "$target/aar-res/$name" -name '*.xml' -path '*values*' \
      -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$target/aar-res/$name")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralvanix.shuipin
PROPS
