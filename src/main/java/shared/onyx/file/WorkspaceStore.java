package shared.onyx.file;

/**
 * The map group assignments of the workspace, a text "group,map,map;group,map;..." kept as
 * groups.txt in the net folder, which is fetched from the server's net root while missing.
 */
public class WorkspaceStore {

	private static WorkspaceStore instance;

	public static WorkspaceStore getInstance() {
		if (instance == null) instance = new WorkspaceStore();
		return instance;
	}

	/**
	 * @param online whether a missing local copy may be fetched from the server
	 * @return the group text, empty when none is available
	 */
	public String readGroups(boolean online) {
		String path = FileTask.joinPath(Storage.getInstance().getRootDir(), "groups.txt");
		ConnectionStream in = PackLoader.open(path, null, online ? 0x10 : 0);
		if (in == null) return "";
		try {
			return new String(in.readAll(), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			in.close();
		}
	}
}
