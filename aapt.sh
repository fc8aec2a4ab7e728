#!/usr/bin/env bash
# Makes R (the app's and every library's, in one id space) and the resource package with Debian's aapt.
# Called by pom.xml: aapt.sh <folder of AARs> <R source dir> <resource package> <framework-res.apk>
set -e
aars=$1 gen=$2 apk=$3 fw=$4
cd "$(dirname "$0")"
args=() pkgs=()
for f in "$aars"/*.aar; do
    d=${f%.aar}
    [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f"); }
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name="x"/>
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'
        args+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -I "$fw" -F "$apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
