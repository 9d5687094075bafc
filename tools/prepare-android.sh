#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): puts the classes of the AAR dependencies on the
# class paths, links the resources with aapt into R.java and resources.ap_, and builds the native
# stand-ins of stubs/native with gcc. Argument: the build directory (target).
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"

unpack() { # aar, classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know the short <id name="x"/> form
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  return 0
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# the 400 click-area layouts of AppWidgetEventBinder, pinned to their committed ids:
# layout_{w0|h0}_weight_N_{horizontal|vertical} is a child of a horizontal (w0: width 0dp) or
# vertical (h0: height 0dp) parent, with layout_weight N and its own orientation
G="$T/generated-res"; rm -rf "$G"; mkdir -p "$G/layout" "$G/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  sed -n -E 's/.*int (layout_[wh]0_weight_[0-9]+_[a-z]+) = (0x[0-9a-f]+);.*/\1 \2/p' \
    "$ROOT/src/main/java/com/lansabex/xxzj/appwidget/R.java" | while read -r name id; do
    IFS=_ read -r _ side _ weight orient <<< "$name"
    w=match_parent; h=match_parent; [ "$side" = w0 ] && w=0dp || h=0dp
    printf '<LinearLayout xmlns:android="http://schemas.android.com/apk/res/android" android:id="@id/linear_container" android:layout_width="%s" android:layout_height="%s" android:layout_weight="%s" android:orientation="%s" />\n' \
      "$w" "$h" "$weight" "$orient" > "$G/layout/$name.xml"
    echo "<public type=\"layout\" name=\"$name\" id=\"$id\"/>"
  done
  echo '</resources>'
} > "$G/values/public_weights.xml"

# resources: the app's first, then each AAR's
args=(-S "$G" -S "$ROOT/src/main/res"); pkgs=(com.xl.rom com.telvifen.demo)
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$T/sdk/android-all-14.jar" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# native stand-ins
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in "$ROOT"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$c" -o "$T/native/lib$(basename "$c" .c).so"
done
