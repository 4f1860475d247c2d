#!/usr/bin/env bash
# Links the app's res/ and every AAR's res/ with Debian's aapt2 against framework-res.apk into
# target/resources.ap_, and writes R.java for the app, the libraries and com.renrotor.sdk.
# Values that src/main/java/com/belsato/hapseemate/R.java gives keep them (build/r2ids.sh -> --stable-ids).
# Usage: aapt.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"
command -v aapt2 >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt.sh: need Debian packages aapt + android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

# 1. AARs (copied by maven-dependency-plugin) are extracted here with the JDK's jar tool
for f in "$OUT"/aar/main/*.aar "$OUT"/aar/test/*.aar; do
  [ -f "$f" ] || continue
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    find "$d" -mindepth 1 -maxdepth 1 -type d -empty -delete
    touch "$d"
  fi
done

# 2. library res dirs and packages (for their R classes)
LIB_RES=(); PKGS=(com.renrotor.sdk)
for aar in "$OUT"/aar/main/*/ "$OUT"/aar/test/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then LIB_RES+=("${aar%/}/res"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

GEN="$OUT/generated-sources/r"
FLAT="$OUT/aapt2-flat"; mkdir -p "$FLAT"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
OVERLAYS=()
for r in "${LIB_RES[@]}"; do            # libraries first (lowest priority) ...
  z="$FLAT/$(basename "$(dirname "$r")").zip"
  [ -f "$z" ] || aapt2 compile --dir "$r" -o "$z"
  OVERLAYS+=(-R "$z")
done
rm -f "$FLAT/app.zip"; aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"   # ... the app last (wins)
OVERLAYS+=(-R "$FLAT/app.zip")

link() {
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt2 link -o "$OUT/resources.ap_" -I "$FRAMEWORK" --manifest "$MANIFEST" --auto-add-overlay \
    --no-version-vectors "${OVERLAYS[@]}" "${ASSETS[@]}" \
    --java "$GEN" --extra-packages "$EXTRA" --output-text-symbols "$OUT/R.txt" "$@"
}
# 3. a first link lists the names that are defined; the second keeps R.java's values for those names
link --emit-ids "$OUT/ids-free.txt"
bash "$(dirname "$0")/r2ids.sh" "$BASE/src/main/java/com/belsato/hapseemate/R.java" "$OUT/R.txt" > "$OUT/stable-ids.txt"
link --stable-ids "$OUT/stable-ids.txt"
echo "aapt.sh: app res + ${#LIB_RES[@]} library res dirs, R for ${#PKGS[@]} packages, $(wc -l < "$OUT/stable-ids.txt") values kept from R.java"
