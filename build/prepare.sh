#!/usr/bin/env bash
# Android build step that Maven lacks: unpacks each AAR (classes.jar into target/classes, res/ beside),
# compiles src/main/res with the AARs' res/ in one aapt run into R classes and a resource apk, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
t="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar-x" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
packages="com.bytedance.sdk.dp.dpsdk_lite"
for aar in "$t"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$t/aar-x/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Debian's aapt knows no <id> tag: write those as <item type="id">
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes"
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
old_r="$(md5sum 2>/dev/null < "$t/generated-sources/r/com/duanjup/cmwhtaqi/R.java" || true)"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"
# ids are inlined into the classes that use them: new ids mean those classes must compile again
if [ "$old_r" != "$(md5sum < "$t/generated-sources/r/com/duanjup/cmwhtaqi/R.java")" ]; then
  rm -rf "$t/classes/com/duanjup" "$t/classes/com/mitario" "$t/classes/com/bytedance" "$t/test-classes/com"
  mkdir -p "$t/test-classes/com/android/tools"
fi
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.duanjup.cmwhtaqi
PROPS
