#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries (their classes go to the
# class path, their res/ to aapt), runs Debian's aapt over the app's and the libraries' resources,
# and writes what javac and Robolectric read: R.java for every package, the resource package
# (.ap_) and com/android/tools/test_config.properties.
set -euo pipefail
target=$1
top=$(pwd)
app=com.peltenor.english.grammar.in.use.test.ultimate.englishgrammar
aar=$target/aar gen=$target/generated-sources/r out=$target/android
rm -rf "$aar" "$gen" "$out"
mkdir -p "$aar" "$gen" "$out/com/android/tools" "$target/classes"
res=() assets=() pkgs=(com.welvotor.dictionarylibrary)
for f in "$target"/aars/*.aar; do
  d=$aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -d "$d/res" ]; then
    # AAPT2 writes <id name="x"/> in values, which aapt v1 rejects.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
done
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app
PROPS
