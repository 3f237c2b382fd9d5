# removeEmptyAmHome.py
# Run through wsadmin by the removeEmptyAmHome action: removes the WebSphere variable AM_HOME
# wherever it is defined with an empty value, and saves the configuration.
# Prints ITCAM-SUCCESS when done, ITCAM-ERROR and the reason otherwise.
import sys
try:
    for entry in AdminConfig.list('VariableSubstitutionEntry').splitlines():
        if AdminConfig.showAttribute(entry, 'symbolicName') == 'AM_HOME' and not AdminConfig.showAttribute(entry, 'value'):
            AdminConfig.remove(entry)
    AdminConfig.save()
    print 'ITCAM-SUCCESS'
except:
    print 'ITCAM-ERROR', sys.exc_info()[1]
