#!/bin/sh
# Stand-in for WebSphere Application Server's bin/wsadmin.sh: it runs no script, it only
# records each call and answers as the scripts' last line does.
# Copy it (or link it) to <WAS home>/bin/wsadmin.sh. Beside it, in that bin directory:
# - wsadmin.calls gets one line per call: the arguments, separated by spaces;
# - wsadmin.<n>.script is a copy of the script given with -f to call number n;
# - if wsadmin.fail exists, a call whose arguments contain its text (any call, if it is
#   empty) prints ITCAM-ERROR and ends with 1; any other call prints ITCAM-SUCCESS.
dir=$(dirname "$0")
call="$*"
echo "$call" >> "$dir/wsadmin.calls"
n=$(wc -l < "$dir/wsadmin.calls" | tr -d ' ')
while [ $# -gt 1 ]; do
    if [ "$1" = "-f" ]; then cp "$2" "$dir/wsadmin.$n.script"; fi
    shift
done
if [ -f "$dir/wsadmin.fail" ]; then
    case "$call" in *"$(cat "$dir/wsadmin.fail")"*)
        echo "ITCAM-ERROR"
        exit 1;;
    esac
fi
echo "ITCAM-SUCCESS"
