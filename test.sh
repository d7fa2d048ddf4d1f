#!/bin/bash
# Builds and runs all tests in both flavours.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B clean test -Dflavor=calbevo
mvn -B clean test -Dflavor=aidmed
