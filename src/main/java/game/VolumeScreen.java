/*
 * A volume setting box. paint draws five rising bars, filled in 20-point steps of
 * SoundPlayer.volume, with a key hint and a wrapped note under them. Keys 4 and 6 or LEFT and
 * RIGHT step the volume by 20, a tap on a bar sets it, and action 98 hides the screen. Each key
 * press, and each tap that leaves volume above zero, also calls playStageMusic.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class VolumeScreen extends Widget {
    public Font textFont;
    public int barX;
    public int barY;

    public String hint = "(关闭声音可以提高游戏速度)";
    public StringBuffer hintBuffer;
    public int hintX;

    public VolumeScreen() {
        super(GameConfig.panelBoxWidth, GameConfig.boxHeight);
        textIndex = 2;
        setButtons(-1, 1);
    }

    public final void paint(Graphics g) {
        super.paint(g);

        if (textFont == null) {
            textFont = g.getFont();
            fontHeight = textFont.getHeight();
        }
        String info = "4/6键调整音量";
        // The bar origin is computed on the first paint, centered in the box.
        if (barX == 0) {
            barX = GameConfig.boxX + GameConfig.panelBoxWidth / 2 - 33;
            barY = GameConfig.boxY + GameConfig.boxHeight / 2 - 36;
        }
        // For example, a volume of 60 fills 3 bars.
        int filledBars = SoundPlayer.volume / 20;

        g.setColor(0xffffff);
        for (int i = 0; i < 5; i++) {
            if (i < filledBars) {
                g.setColor(0x7b7848);
            } else {
                g.setColor(0xffffff);
            }
            // Bar i is 12 + 6i pixels tall and starts (4 - i) * 6 below barY, so every bar ends at
            // barY + 36, from 12 pixels tall at i = 0 to 36 at i = 4.
            g.fillRect(barX + i * 14, barY + (4 - i) * 6, 10, 12 + i * 6);
        }
        g.setColor(0xf00909);

        g.drawString(info, GameConfig.screenWidth / 2 - textFont.stringWidth(info) / 2,
                GameConfig.screenHeight / 2, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x123328);

        int y = GameConfig.screenHeight / 2 + fontHeight;
        int maxWidth = GameConfig.panelBoxWidth - 12;

        // The note is wrapped in the markup that TextUtil.drawWrapped reads. Its width is clamped
        // to the box width minus 12 and centered.
        hintBuffer = new StringBuffer(
                new StringBuffer().append("ds:").append(hint).append("|").toString());
        int hintWidth = textFont.stringWidth(hint);
        if (hintWidth > maxWidth)
            hintWidth = maxWidth;

        TextUtil.drawWrapped(g, hintBuffer.toString(),
                GameConfig.boxX + GameConfig.panelBoxWidth / 2 - hintWidth / 2, y, hintWidth);
        g.setColor(0xffffff);

        if (hintX == 0) {
            hintX = GameConfig.boxX + 6;
            textFont.stringWidth("否");
        }
    }

    public final void onKeyPressed(int keyCode, int action) {
        if (action == 98) {
            hide();
            return;
        } else if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            SoundPlayer.adjustVolume(-20);
        } else if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            SoundPlayer.adjustVolume(20);
        }
        if (SoundPlayer.volume > 0) {
            SoundPlayer.playStageMusic();
        }
    }

    public final void onPointerDown(int x, int y) {
        super.onPointerDown(x, y);
        // After the base class handles the tap, state 2 is treated like action 98 and closes the
        // screen.
        if (state == 2) {
            onKeyPressed(-1, 98);
        } else {
            for (int i = 0; i < 5; i++) {
                if (ArgUtil.inRect(x, y, barX + i * 14, barY + (4 - i) * 6, 10,
                        12 + i * 6)) {
                    // Tapping above the current level raises the volume to that bar. Otherwise the
                    // volume drops so that i bars stay filled: at 80, tapping bar 1 gives -(4 - 1)
                    // * 20 = -60, which leaves 20, and tapping bar 0 leaves 0.
                    int targetVolume = (i + 1) * 20;
                    if (SoundPlayer.volume < targetVolume) {
                        SoundPlayer.setVolume(targetVolume);
                        break;
                    } else {
                        int currentLevel = SoundPlayer.volume / 20;
                        int delta = -(currentLevel - i) * 20;
                        SoundPlayer.adjustVolume(delta);
                    }
                }
            }
        }
        if (SoundPlayer.volume > 0) {
            SoundPlayer.playStageMusic();
        }
    }

    public final void onUpdate() {
        super.onUpdate();
        // Clearing the font makes the next paint read the font and fontHeight from Graphics again.
        textFont = null;
    }
}
