/*
 * The start, standing in for the handset's launcher: it turns off the PNG CRC check that the
 * handset's decoder never made (the sheets ResourceLoader.loadSpriteSheet builds keep the old CRC)
 * and starts MicroEmulator with the game's Midlet. Its arguments go on to MicroEmulator first,
 * so --headless runs the game with no window.
 */
public final class Start {

    public static void main(String[] args) {
        sun.awt.image.PNGImageDecoder.setCheckCRC(false);
        String[] params = new String[args.length + 3];
        System.arraycopy(args, 0, params, 0, args.length);
        params[args.length] = "--appclassloader";
        params[args.length + 1] = "system";
        params[args.length + 2] = "Midlet";
        org.microemu.app.Main.main(params);
    }
}
