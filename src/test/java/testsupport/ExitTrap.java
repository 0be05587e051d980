package testsupport;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException("exit N") while it is installed. It stands outside
 * com.brarorio so that Robolectric does not instrument it.
 */
public class ExitTrap extends SecurityManager implements AutoCloseable {
	private final SecurityManager before = System.getSecurityManager();

	public ExitTrap() {
		System.setSecurityManager(this);
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}

	@Override
	public void close() {
		System.setSecurityManager(before);
	}
}
