/*
 * Models one short-lived particle. spawn sets a random drift and lifetime, update moves the
 * particle and adds one to dy each tick as gravity, and paint draws a rounded square that shrinks
 * as life runs down.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Particle {

    public int dx;
    public int dy;
    public int x;
    public int y;
    public int life = 0;
    public int color;
    public static Random random;

    public Particle() {
        random = new Random();
    }

    public final void spawn(int posX, int posY, int cl) {
        x = posX;
        y = posY;
        // Masking to 0..15, taking % 5 and subtracting 2 gives steps from -2 to 2.
        dx = (random.nextInt() & 15) % 5 - 2;
        dy = (random.nextInt() & 15) % 5 - 2;
        // nextInt() % 5 can be negative, so life falls anywhere from 1 to 9.
        life = 5 + random.nextInt() % 5;
        color = cl;
    }

    public final void paint(Graphics g) {
        if (life > 0) {
            int lsize = life + 3;
            g.setColor(color);
            g.fillRoundRect(x, y, lsize, lsize, lsize >> 1, lsize >> 1);
        }
    }

    public final boolean update() {
        if (life > 0) {
            x += dx;
            y += dy;
            dy++;
            life--;
            return true;
        }
        return false;
    }
}
