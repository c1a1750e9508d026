#!/bin/bash
# STAND-IN data: builds a sample folder in Maven layout for the repository manager stand-in (RepositoryManagerStub):
#  - cern.uab.components.sample:sample-component 1.4.2, 1.5.0 and 1.6.0-SNAPSHOT (jar running sample/SampleComponent,
#    launcher-panel.xml at its root (1.4.x without NEW_APPLICATION), pom), a javadoc-pdf for 1.5.0;
#  - cern.uab.resources.sample:sample-resources 1.4.0, 1.4.1, 1.5.0 and 1.6.0-SNAPSHOT (plain jars + poms);
#  - with --bootstrap-update: cern.uab:uab-bootstrap:1.3.0 (jar + pom) depending on cern.uab:uab-bootstrap-lib:1.0.
# Usage: make-sample.sh <folder> [--bootstrap-update]     (needs the JDK's javac and jar; no network)
set -e
if [ $# -lt 1 ]; then echo "Usage: $0 <folder> [--bootstrap-update]"; exit 1; fi
here=$(cd "$(dirname "$0")" && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

# pom <groupId> <artifactId> <version> [dependency groupId:artifactId:version]
pom() {
  local dir="$out/${1//.//}/$2/$3" dep=""
  mkdir -p "$dir"
  if [ -n "$4" ]; then
    IFS=: read -r g a v <<< "$4"
    dep="<dependencies><dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></dependency></dependencies>"
  fi
  cat > "$dir/$2-$3.pom" <<POM
<?xml version="1.0" encoding="UTF-8"?>
<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion>
  <groupId>$1</groupId>
  <artifactId>$2</artifactId>
  <version>$3</version>
  <packaging>jar</packaging>
  $dep
</project>
POM
  echo "$dir"
}

# plainjar <groupId> <artifactId> <version> [dependency]: a jar holding one text file, and its pom
plainjar() {
  local dir; dir=$(pom "$@")
  mkdir -p "$work/plain" && rm -rf "$work/plain"/*
  echo "$1:$2:$3 (sample)" > "$work/plain/$2.txt"
  jar --create --file "$dir/$2-$3.jar" -C "$work/plain" .
}

# the sample component program
mkdir -p "$work/classes"
javac --release 17 -d "$work/classes" "$here/sample/SampleComponent.java"

for version in 1.4.2 1.5.0 1.6.0-SNAPSHOT; do
  dir=$(pom cern.uab.components.sample sample-component $version)
  rm -rf "$work/component" && cp -r "$work/classes" "$work/component"
  case $version in
    1.4.*) cp "$here/sample/launcher-panel-1.4.xml" "$work/component/launcher-panel.xml" ;;
    *)     cp "$here/sample/launcher-panel.xml" "$work/component/launcher-panel.xml" ;;
  esac
  jar --create --file "$dir/sample-component-$version.jar" --main-class SampleComponent -C "$work/component" .
done

# a tiny PDF as the javadoc-pdf of 1.5.0
printf '%s\n' '%PDF-1.1' '1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj' '2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj' \
  '3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj' 'trailer<</Root 1 0 R>>' '%%EOF' \
  > "$out/cern/uab/components/sample/sample-component/1.5.0/sample-component-1.5.0-javadoc-pdf.pdf"

for version in 1.4.0 1.4.1 1.5.0 1.6.0-SNAPSHOT; do
  plainjar cern.uab.resources.sample sample-resources $version
done

if [ "$2" = "--bootstrap-update" ]; then
  plainjar cern.uab uab-bootstrap-lib 1.0
  plainjar cern.uab uab-bootstrap 1.3.0 cern.uab:uab-bootstrap-lib:1.0
fi

echo "Sample repository folder: $out"
