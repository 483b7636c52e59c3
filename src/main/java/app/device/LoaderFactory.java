package app.device;

import shared.onyx.service.Lifecycle;
import shared.onyx.service.Session;
import shared.onyx.util.StringUtil;

public class LoaderFactory {
	
	public static Lifecycle open(String path) {		
		Session session = AppContext.getInstance().getSession();
		
		// A disabled session gets release() before null is returned; a missing session just yields
		// null.
		if(session == null || !session.isEnabled()) {
			if(session != null)
				session.release();
			return null;
		}
		
		// The user passed to the session is the path with its file prefix stripped.
		path = StringUtil.stripFilePrefix(path);
		
		session.setUser(path);
		
		// Each lifecycle call is forwarded unchanged to the session captured here.
		return new Lifecycle() {
			@Override
			public void start() {
				session.start();
			}
			@Override
			public void stop() {
				session.stop();
			}
			@Override
			public void onResume() {
				session.onResume();
			}
		};
	}
}
