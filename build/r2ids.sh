#!/usr/bin/env bash
# R.java -> aapt2 --stable-ids lines ("com.belsato.hapseemate:type/name = 0x7f......") for every name of
# R.java that the linked resources define (R.txt of a first link). styleable is derived, so left out.
# R field names have '_' where a style name has '.': the real name is taken from R.txt's entry with that field.
# Usage: r2ids.sh <R.java> <R.txt>
set -euo pipefail
awk -v RTXT="$2" '
BEGIN { while ((getline l < RTXT) > 0) { split(l, a, " "); if (a[2] != "styleable") have[a[2] "/" a[3]] = 1 } }
/static[^=]*class[ \t]+[A-Za-z_]+/ { match($0, /class[ \t]+[A-Za-z_]+/); t = substr($0, RSTART, RLENGTH); sub(/class[ \t]+/, "", t); next }
t != "styleable" && /static[^=]*[ \t]int[ \t]+[A-Za-z0-9_]+[ \t]*=[ \t]*(0x[0-9a-fA-F]+|-?[0-9]+)[ \t]*;/ {
  s = $0; sub(/.*[ \t]int[ \t]+/, "", s); n = s; sub(/[ \t]*=.*/, "", n); v = s; sub(/^[^=]*=[ \t]*/, "", v); sub(/[ \t]*;.*/, "", v)
  if (v ~ /^0x/) hex = tolower(v); else { x = v + 0; if (x < 0) x += 4294967296; hex = sprintf("0x%08x", x) }
  if ((t "/" n) in have) print t, n, hex
}' "$1" > "$2.pins"
# R.txt holds field names: dotted style names come from the first link's --emit-ids file.
while read -r t n hex; do
  name=$n
  if [ "$t" = style ]; then name=$(grep -m1 -oE ":style/${n//_/[._]} = " "${2%/R.txt}/ids-free.txt" | sed 's/^:style.//; s/ = $//' || true); [ -n "$name" ] || name=$n; fi
  echo "com.belsato.hapseemate:$t/$name = $hex"
done < "$2.pins"
rm -f "$2.pins"
