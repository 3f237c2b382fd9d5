# changeDCPath.py
# Run through wsadmin by WASDCPathUpdater when a configured server moves to another data collector.
# Arguments: node server oldDcHome newDcHome libPathVariable runtimeName os AM<oldVersion> AM<newVersion>.
# In the server's configuration it replaces the old DC home by the new one, and AM<oldVersion> by
# AM<newVersion>, in the generic JVM arguments and in the values of the properties (JVM custom
# properties, environment entries such as the library path variable); then saves the configuration.
# Prints ITCAM-SUCCESS when done, ITCAM-ERROR and the reason otherwise.
import sys

node, server, oldHome, newHome, libPath, runtime, osName, oldAm, newAm = sys.argv[:9]

def moved(value):
    return value.replace(oldHome, newHome).replace(oldAm, newAm)

try:
    srv = AdminConfig.getid('/Node:%s/Server:%s/' % (node, server))
    if not srv:
        raise Exception('Server %s of node %s not found' % (server, node))
    for jvm in AdminConfig.list('JavaVirtualMachine', srv).splitlines():
        args = AdminConfig.showAttribute(jvm, 'genericJvmArguments') or ''
        if moved(args) != args:
            AdminConfig.modify(jvm, [['genericJvmArguments', moved(args)]])
    for prop in AdminConfig.list('Property', srv).splitlines():
        value = AdminConfig.showAttribute(prop, 'value') or ''
        if moved(value) != value:
            AdminConfig.modify(prop, [['value', moved(value)]])
    AdminConfig.save()
    print 'ITCAM-SUCCESS'
except:
    print 'ITCAM-ERROR', sys.exc_info()[1]
