/**
 * Stores a texture as separate alpha, red, green and blue byte planes split from packed ARGB ints,
 * one byte per pixel. o3dr indexes them as u + v * width and skips pixels whose alpha is zero.
 */
public class o3dt {

    public byte[] r, g, b, a;
    public int height, width;
    public String name;

    public o3dt(String name) {
        this.name = name;
    }

    public void setTexture(int[] imgd, int iw, int ih) {
        width = iw;
        height = ih;

        r = new byte[imgd.length];
        g = new byte[imgd.length];
        b = new byte[imgd.length];
        a = new byte[imgd.length];

        for (int tmp = 0; tmp < imgd.length; tmp++) {
            a[tmp] = (byte)((imgd[tmp] >> 24) & 0xFF);
            r[tmp] = (byte)((imgd[tmp] >> 16) & 0xFF);
            g[tmp] = (byte)((imgd[tmp] >> 8) & 0xFF);
            b[tmp] = (byte)(imgd[tmp] & 0xFF);
        }
    }
}
