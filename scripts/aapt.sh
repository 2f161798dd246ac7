#!/usr/bin/env bash
# Builds R (com.symetia.nrl, com.bitmovin.player and every AAR's package) and the resources .ap_
# with Debian's aapt against Debian's framework-res.apk. Argument: the build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
build=${1:-target}
aar=target/aar/res
args=() packages=com.bitmovin.player
for pkg in "$aar"/*.package; do
    [ -f "$pkg" ] || continue
    args+=(-S "${pkg%.package}")
    p=$(cat "$pkg"); [ -n "$p" ] && packages="$packages:$p"
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$build/generated-sources/r" -F "$build/resources.ap_"
