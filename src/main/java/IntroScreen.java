/*
 * Runs the title screen: loading the menu background and intro images while stepping
 * game.loadStage, counting frames in update, layering and blinking images in paint, and leaving
 * for game state 1 on a key. phase selects what update, paint and handleKey do, and frameCounter
 * ties them together through the blink parity and the key delay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen extends GameScreen {
	final short initialState = 0;
	final short loadedState = 1;

	GameCanvas game;

	int phase;
	int frameCounter;

	Image logo;

	Image[] menuBackImages = new Image[4];
	Image[] introImages = new Image[4];

	public IntroScreen(GameCanvas game) {
		this.game = game;

		// loadStage rises by five in all when every image loads: once here and four times in
		// loadImages.
		game.loadStage++;

		loadImages();
	}

	void loadImages() {
		// phase becomes loadedState before any image is read, whether or not the loads below
		// succeed.
		phase = loadedState;

		try {
			game.loadStage++;

			menuBackImages[0] = Image.createImage("/image/intro/menu_back_0.png");
			menuBackImages[1] = Image.createImage("/image/intro/menu_back_1.png");
			menuBackImages[2] = Image.createImage("/image/intro/menu_back_2.png");
			menuBackImages[3] = Image.createImage("/image/intro/menu_back_3.png");

			game.loadStage++;

			introImages[0] = Image.createImage("/image/intro/intro_0.png");
			introImages[1] = Image.createImage("/image/intro/intro_1.png");
			introImages[2] = Image.createImage("/image/intro/intro_2.png");
			introImages[3] = Image.createImage("/image/intro/intro_3.png");

			game.loadStage++;
		} catch (Exception e) {}

		// Runs even after a failed load, while the steps inside the try stop at the first failure.
		game.loadStage++;
	}

	void releaseResources() {
		// paint indexes both arrays with no null check, so call this only once painting has ended.
		logo = null;

		game.releaseImages(introImages);
		introImages = null;

		game.releaseImages(menuBackImages);
		menuBackImages = null;
	}

	void update() {
		frameCounter++;

		switch (phase) {
			case loadedState:
				// The counter then cycles 5 to 20, and resetting to odd 5 after even 20 keeps the
				// blink in paint alternating.
				if (frameCounter > 20) {
					frameCounter = 5;
				}
		}
	}

	void paint(Graphics g) {
		switch (phase) {
			case loadedState:
				GameUtil.drawImage(g,
				                   menuBackImages[0],
				                   GameConfig.centerX,
				                   0,
				                   1);
				GameUtil.drawImage(g,
				                   menuBackImages[1],
				                   GameConfig.centerX,
				                   0,
				                   0);
				GameUtil.drawImage(g,
				                   menuBackImages[2],
				                   GameConfig.centerX,
				                   163,
				                   1);
				GameUtil.drawImage(g,
				                   menuBackImages[3],
				                   GameConfig.centerX,
				                   163,
				                   0);

				GameUtil.drawImage(g,
				                   introImages[0],
				                   0,
				                   GameConfig.screenHeight - 108,
				                   5);
				GameUtil.drawImage(g,
				                   introImages[1],
				                   0,
				                   GameConfig.screenHeight,
				                   5);

				GameUtil.drawImage(g,
				                   introImages[2],
				                   GameConfig.centerX,
				                   GameConfig.screenHeight - 69 - 20 - 10,
				                   2);

				if (frameCounter % 2 == 0) {
					GameUtil.drawImage(g,
					                   introImages[3],
					                   GameConfig.centerX,
					                   GameConfig.screenHeight - 20,
					                   2);
				}

				break;
		}
	}

	void handleKey(int keyCode) {
		if (phase == initialState) {
			if (keyCode == -6) {
				// A level of 0 is raised to 3 before the track is requested; a nonzero level is
				// kept.
				if (GameConfig.soundLevel == 0) {
					GameConfig.soundLevel = 3;
				}

				game.soundManager.playTrack("intro", true);
				frameCounter = 0;
				phase = loadedState;
			} else if (keyCode == -8) {
				GameConfig.soundLevel = 0;
				frameCounter = 0;
				phase = loadedState;
			}
		}

		// Keys are ignored while frameCounter is 0 to 2, such as on the first two updates; a later
		// key in loadedState ends the intro.
		if (phase != loadedState || frameCounter <= 2) {
			return;
		}

		GameConfig.introActive = false;

		game.changeState((short) 1);
	}

	void onKeyRelease(int keyCode) {
	}
}
