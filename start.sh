#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window, as a phone starts it: the class Mp3Player with the JAD's
# attributes. The device's files live in device/.microemulator/filesystem/<root>/ (see README).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/MediaPlayer.jar ]; then
  mvn -q -f stubs/pom.xml install && mvn -q -DskipTests package
fi
mkdir -p device/.microemulator/filesystem/c
exec java -Duser.home="$PWD/device" -cp "target/classes:$(cat target/emulator.classpath)" \
  org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem \
  fi.roosterdesigns.j2me.mp3player.Mp3Player --propertiesjad target/MediaPlayer.jad
