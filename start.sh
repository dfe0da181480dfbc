#!/bin/bash
# Builds the stand-in and the mod, then starts the single-player game: type commands, one a line (help lists them).
# Arguments go to the JVM, e.g. ./start.sh -Dmods=create (see README).
set -e
cd "$(dirname "$0")"
for jdk in /usr/lib/jvm/temurin-25-jdk-*; do
    if [ -x "$jdk/bin/java" ]; then export JAVA_HOME="$jdk"; fi
done
mvn -B -q -ntp package -DskipTests >&2
exec "$JAVA_HOME/bin/java" --sun-misc-unsafe-memory-access=allow -javaagent:stubs/target/stubs-1.0.0.jar "$@" \
    -cp "mod/target/malisisdoorsreborn-1.0.0.jar:stubs/target/stubs-1.0.0.jar:stubs/target/lib/*" net.minecraft.client.main.Main
