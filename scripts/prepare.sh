#!/usr/bin/env bash
# Makes the build's outside pieces usable by Maven: fetches the npm packages (React Native's Maven
# repository, gesture handler and CodePush sources) into node_modules/, then turns every AAR in the
# dependency graph into a jar that Maven can put on a classpath (classes.jar + libs/*.jar, written as
# <artifact>-<version>.jar beside the .aar) and drops <type>aar</type> from the poms. It also lists
# each AAR's res/ folder and package for aapt (target/aar/).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
repo=$(mvn -q -B help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null | sed "s/\x1b\[[0-9;]*m//g")
[ -d "$repo" ] || repo=$HOME/.m2/repository
out=target/aar
mkdir -p node_modules "$out"

for spec in react-native@0.66.4 react-native-gesture-handler@1.10.3 react-native-code-push@7.1.0; do
    name=${spec%@*}
    if [ ! -f "node_modules/$name/package.json" ]; then
        tmp=$(mktemp -d)
        (cd "$tmp" && npm pack --silent "$spec" >/dev/null)
        mkdir -p "node_modules/$name"
        tar xzf "$tmp"/*.tgz -C "node_modules/$name" --strip-components=1
        rm -rf "$tmp"
    fi
done

# Rounds: collect the graph (poms only), turn the AARs found into jars, until no new AAR turns up.
: > "$out/done.txt"
rm -rf "$out/res"
for round in 1 2 3 4 5; do
    mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:collect -DoutputFile="$root/$out/graph.txt" -DappendOutput=false >/dev/null
    new=0
    while read -r coord; do
        IFS=: read -r g a t v s <<<"$coord"
        dir="$repo/${g//.//}/$a/$v"
        pom="$dir/$a-$v.pom"
        [ -f "$pom" ] || continue
        grep -q '<packaging>aar</packaging>' "$pom" || [ -f "$dir/$a-$v.aar" ] || continue
        grep -qx "$g:$a:$v" "$out/done.txt" && continue
        echo "$g:$a:$v" >> "$out/done.txt"
        new=1
        local_aar="node_modules/react-native/android/${g//.//}/$a/$v/$a-$v.aar"
        [ -f "$dir/$a-$v.aar" ] || [ ! -f "$local_aar" ] || cp "$local_aar" "$dir/"
        if [ ! -f "$dir/$a-$v.aar" ]; then
            mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false >/dev/null
        fi
        work=$(mktemp -d)
        unzip -q -o "$dir/$a-$v.aar" -d "$work/aar"
        mkdir -p "$work/classes"
        for jar in "$work"/aar/classes.jar "$work"/aar/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$work/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null
        done
        jar cf "$dir/$a-$v.jar" -C "$work/classes" .
        grep -q "^$a-$v.jar>=" "$dir/_remote.repositories" 2>/dev/null || echo "$a-$v.jar>=" >> "$dir/_remote.repositories"
        if [ -d "$work/aar/res" ] && [ -n "$(ls -A "$work/aar/res")" ]; then
            rm -rf "$out/res/$g.$a" && mkdir -p "$out/res" && cp -r "$work/aar/res" "$out/res/$g.$a"
            sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/aar/AndroidManifest.xml" | head -1 > "$out/res/$g.$a.package"
        fi
        rm -rf "$work"
    done < <(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:[a-z]+:[A-Za-z0-9_.-]+:[a-z]+' "$out/graph.txt" || true)
    # Poms that name AAR dependencies by type: the jars written above stand in for them.
    grep -rl --include='*.pom' '<type>aar</type>' "$repo" | xargs -r sed -i 's#<type>aar</type>##' || true
    [ $new = 1 ] || break
done
echo "prepared: $(wc -l < "$out/done.txt") AARs usable as jars"
