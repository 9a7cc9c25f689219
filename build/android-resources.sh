#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar (their classes onto the class path, their resources
# for aapt) and builds R for the app and every library package plus the resource package that
# Robolectric loads. Run by maven-antrun-plugin in generate-sources.
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-res"
res_args=() packages=(app app.res app.ads2 app.sensors)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ]; then
    for v in "$dir"/res/values*/values*.xml; do
      [ -f "$v" ] || continue
      sed -i -e '/lStar/d' -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
    done
    res_args+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
