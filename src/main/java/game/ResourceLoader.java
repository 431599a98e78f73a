/*
 * Lazily created singleton that reads packaged PNG resources under /res/, either as a stream or
 * fully into a byte array.
 */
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
	
  public final InputStream openStream(final int type, final String name) {
    final String path;
    // Returns null when no resource exists at the path.
    return (path = resPath(type, name)).getClass().getResourceAsStream(path);
	}

  public final byte[] readBytes(int type, String path) {
    // disabled makes every byte read return null.
    if (this.disabled) {
      return null;
		}
		// 取得资源文件路径
    path = resPath(type, path);
		InputStream inputStream = null;
		try {
			// 读取资源文件
      if ((inputStream = path.getClass().getResourceAsStream(path)) == null) {
        return null;
			}
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      // Copies in 1 KB chunks until read returns -1; a missing resource and any exception both
      // yield null.
      for (int count; (count = inputStream.read(buffer)) != -1;) {
        bytes.write(buffer, 0, count);
      }
      inputStream.close();
			return bytes.toByteArray();
    } catch (Exception ex) {
      System.out.println("loadRes error:" + path);
			return null;
    }
	}

  public static final String resPath(final int type, final String name) {
    // The path depends only on name: "ui_exit" becomes /res/ui_exit.png.
    return "/res/" + name + ".png";
	}

}
