#!/usr/bin/env bash
# Part of the Maven build (antrun, generate-sources): puts the classes of the unpacked AARs on the
# class path, links the app's and the AARs' resources with Debian's aapt, writes R for the app and
# for each package whose R the code imports, and packs the resource file that Robolectric loads.
# Usage: android-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
gen=$target/generated-sources/r
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$classes" "$gen"
res_args=(-S "$root/src/main/res")
packages=(com.ibm.ish.documentscansdk com.ibm.ish.permissions de.teltanix.projects.customer.insiders.smartcapture.sdk)
# R of these packages is part of the first commit's sources, with ids pinned in res/values/public.xml
own_r=" androidx.cardview androidx.lifecycle.viewmodel.savedstate ish.de.ibm.com.bluepostboxsdk "
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  if [ ! "$aar" -nt "$file" ]; then
    rm -rf "$aar"; unzip -qo "$file" -d "$aar"
    # Debian's aapt reads an id only as <item type="id">
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$classes" '*.class'
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [[ -n "$package" && "$own_r" != *" $package "* ]] && packages+=("$package")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=de.velrera.meinesi
PROPS
