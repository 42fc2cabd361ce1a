// Stand-in for ImageSelector's LocalMedia: one picked picture, by its file path.
package photo.yongchun.library.model;

import java.io.Serializable;

public class LocalMedia implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	public LocalMedia(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
