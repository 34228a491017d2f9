/*
 * Stand-in backend server (part of the stand-in for the app's backend service): the images it
 * serves, made with javax.imageio and java.awt.image (headless): uploads re-encoded, thumbnails,
 * the main screen's sprite of thumbnails, and plain avatars for users without a picture.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

public final class Images {

	/** The tile edge HexImageLayer cuts from the sprite, five tiles a row. */
	public static final int TILE = 214;
	public static final int PER_ROW = 5;

	static {
		ImageIO.setUseCache(false);
	}

	private Images() {
	}

	/** The decoded image, or null when the bytes are no image ImageIO reads. */
	public static BufferedImage decode(byte[] data) {
		try {
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static byte[] jpeg(BufferedImage img) {
		BufferedImage rgb = img;
		if (img.getType() != BufferedImage.TYPE_INT_RGB) {
			rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The middle square of src, scaled to size x size. */
	public static BufferedImage square(BufferedImage src, int size) {
		int side = Math.min(src.getWidth(), src.getHeight());
		int x = (src.getWidth() - side) / 2;
		int y = (src.getHeight() - side) / 2;
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, size, size, x, y, x + side, y + side, null);
		g.dispose();
		return out;
	}

	/** src scaled down, keeping its shape, so neither side exceeds max. */
	public static BufferedImage fit(BufferedImage src, int max) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (w <= max && h <= max) {
			return src;
		}
		double k = (double) max / Math.max(w, h);
		int nw = Math.max(1, (int) Math.round(w * k));
		int nh = Math.max(1, (int) Math.round(h * k));
		BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, nw, nh, null);
		g.dispose();
		return out;
	}

	/**
	 * The thumbnails in order, tile i at row i / 5 and column i % 5; a null or unreadable
	 * thumbnail leaves its tile blank. At least one row, 1070 px wide.
	 */
	public static byte[] sprite(List<byte[]> thumbs) {
		int rows = Math.max(1, (thumbs.size() + PER_ROW - 1) / PER_ROW);
		BufferedImage out = new BufferedImage(TILE * PER_ROW, TILE * rows, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setColor(new Color(0xDDE6EE));
		g.fillRect(0, 0, out.getWidth(), out.getHeight());
		for (int i = 0; i < thumbs.size(); i++) {
			BufferedImage t = decode(thumbs.get(i));
			if (t != null) {
				g.drawImage(t, (i % PER_ROW) * TILE, (i / PER_ROW) * TILE, TILE, TILE, null);
			}
		}
		g.dispose();
		return jpeg(out);
	}

	/** A plain avatar: a head and shoulders on a colour taken from the seed. */
	public static byte[] avatar(String seed, int size, boolean facebook) {
		int h = seed == null ? 0 : seed.hashCode();
		Color bg = facebook ? new Color(0x3B5998)
				: Color.getHSBColor(((h & 0x7fffffff) % 360) / 360f, 0.35f, 0.85f);
		BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(bg);
		g.fillRect(0, 0, size, size);
		g.setColor(Color.WHITE);
		g.fillOval(size * 3 / 10, size / 6, size * 2 / 5, size * 2 / 5);
		g.fillOval(size / 6, size * 3 / 5, size * 2 / 3, size * 3 / 5);
		g.dispose();
		return jpeg(out);
	}
}
