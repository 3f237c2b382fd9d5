# CheckConnection.py <node> <server>
# Run through wsadmin to check the connection to a data collector's server: prints ITCAM-SUCCESS
# when wsadmin reached the configuration and the server is in it, ITCAM-ERROR otherwise.
import sys
if AdminConfig.getid('/Node:%s/Server:%s/' % (sys.argv[0], sys.argv[1])):
    print 'ITCAM-SUCCESS'
else:
    print 'ITCAM-ERROR: server %s not found on node %s' % (sys.argv[1], sys.argv[0])
