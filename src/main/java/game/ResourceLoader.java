package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {
	private static ResourceLoader instance;
	public boolean disabled = false;

	public static final ResourceLoader getInstance() {
		if (ResourceLoader.instance == null) {
			ResourceLoader.instance = new ResourceLoader();
		}
		return ResourceLoader.instance;
	}
	
  public final InputStream openStream(final int n, final String s) {
    final String path;
    return (path = resPath(n, s)).getClass().getResourceAsStream(path);
	}

  public final byte[] readBytes(int n, String path) {
    if (this.disabled) {
      return null;
		}
		// 取得资源文件路径
    path = resPath(n, path);
		InputStream inputStream = null;
		try {
			// 读取资源文件
      if ((inputStream = path.getClass().getResourceAsStream(path)) == null) {
        return null;
			}
      final ByteArrayOutputStream array = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      for (int count; (count = inputStream.read(buffer)) != -1;) {
        array.write(buffer, 0, count);
      }
      inputStream.close();
			return array.toByteArray();
    } catch (Exception ex) {
      System.out.println("loadRes error:" + path);
			return null;
    }
	}

  public static final String resPath(final int n, final String str) {
    return "/res/" + str + ".png";
	}

}
