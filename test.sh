#!/usr/bin/env bash
# Builds every module and runs all tests against the project's Kafka broker, which it starts
# first and stops at the end.
set -euo pipefail
cd "$(dirname "$0")"
bash broker/kafka.sh start
trap 'bash broker/kafka.sh stop' EXIT
mvn -B verify "$@"
