/**
 * One area's tiles, read from /map/map_<id>.txt: a line a row, a character a tile. 0 is open
 * ground, 1 a wall, 3 the exit from the village, 9, a, b and c the stores of type 9 to 12, and p
 * open ground where the player starts.
 */
public class TileMap {

    byte[][] tiles;
    int startX;
    int startY;

    TileMap(GameCanvas game, int mapId) {
        String text = game.readResourceText("/map/map_" + mapId + ".txt");
        int rows = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                rows++;
            }
        }
        tiles = new byte[rows][];
        int row = 0;
        int start = 0;
        for (int i = 0; i < text.length() && row < rows; i++) {
            if (text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                tiles[row] = new byte[line.length()];
                for (int col = 0; col < line.length(); col++) {
                    char c = line.charAt(col);
                    if (c == 'p') {
                        startX = col;
                        startY = row;
                    } else {
                        tiles[row][col] = (byte) Character.digit(c, 16);
                    }
                }
                row++;
                start = i + 1;
            }
        }
    }

    /**
     * Outside the map counts as wall.
     */
    byte codeAt(int x, int y) {
        if (y < 0 || y >= tiles.length || x < 0 || x >= tiles[y].length) {
            return 1;
        }
        return tiles[y][x];
    }

    /**
     * The code of the tile next to (x, y) in dir: 0 down, 1 up, 2 left, 3 right.
     */
    byte checkTile(int dir, int x, int y) {
        switch (dir) {
            case 0:
                return codeAt(x, y + 1);
            case 1:
                return codeAt(x, y - 1);
            case 2:
                return codeAt(x - 1, y);
            default:
                return codeAt(x + 1, y);
        }
    }

    /**
     * True when the tile next to (x, y) in dir stops a projectile: all but open ground and the
     * exit.
     */
    boolean isBlocked(int dir, int x, int y) {
        byte code = checkTile(dir, x, y);
        return code != 0 && code != 3;
    }
}
