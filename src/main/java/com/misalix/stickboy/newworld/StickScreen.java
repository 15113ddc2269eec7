/*
 * Game screen that layers an 800x480 stretched UI stage over the base stage. The UI stage is
 * updated and drawn after the base stage each frame and disposed with the screen. Input passes
 * through a multiplexer that puts the UI stage first. Other code finds the active screen through
 * tryGet and talks to listeners over the hub on numbered channels. A single Message object is kept
 * for those sends, and getShareMessage resets it for reuse.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import net.misalix.hub.Hub;

public class StickScreen extends BaseScreen {

    final Hub<MessageChannels.Message> hub = new Hub<MessageChannels.Message>();
    Stage ui_stage;//所有提示和数据
    InputMultiplexer input;
    /**
     * clearIceEffect only empties this list; it does not touch the actors themselves.
     */
    private final Array<Actor> ice_effect_actor = new Array<Actor>();
    private final MessageChannels.Message message = new MessageChannels.Message();

    public StickScreen(BaseGame game) {
        super(game);
        // Shares the base stage's batch, so both stages draw with one batch.
        ui_stage = new Stage(new StretchViewport(800, 480), stage.getBatch());
        // Order matters: the multiplexer offers each event to ui_stage first and passes it on to
        // stage only if ui_stage leaves it unhandled.
        input = new InputMultiplexer(ui_stage, stage);
    }

    //<editor-fold desc="add_debug_buf_key">
    void send_buf(int kc) {
        message.i = kc;
        // Channel 5 carries the digit in message.i.
        getHub().sendMessage(message, 5);
    }

    void add_debug_buf_key() {
        ui_stage.getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Top-row and numpad digits both map to 0..9 and are sent as that count; other
                // keys send nothing.
                if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {
                    int count = keycode - Input.Keys.NUM_0;
                    send_buf(count);
                } else if (keycode >= Input.Keys.NUMPAD_0 && keycode <= Input.Keys.NUMPAD_9) {
                    int count = keycode - Input.Keys.NUMPAD_0;
                    send_buf(count);
                }
                // Returns the base listener's result, so this handler does not claim the key
                // event.
                return super.keyDown(event, keycode);
            }
        });
    }
    //</editor-fold>

    @Override
    public void show() {
        super.show();
        // Installing the multiplexer here lets both stages receive input while this screen is
        // shown.
        Gdx.input.setInputProcessor(input);
    }

    public Hub<MessageChannels.Message> getHub() {
        return hub;
    }

    public static StickScreen tryGet() {
        BaseScreen t = Utils.getBaseGame().getBaseScreen();
        // Returns null when the current screen is of another type, so callers must check for null.
        if (t == null || !(t instanceof StickScreen)) {
            return null;
        }
        return (StickScreen) t;
    }

    public Stage getUi_stage() {
        return ui_stage;
    }

    public static String glv_to_available_buf(int glv) {
        throw new IllegalArgumentException("invalid level type");
    }

    public StickScreen setup(final int level) {
        return this;
    }


    @Override
    public void render(float delta) {
        // Base stage first and UI stage after, so the UI draws on top.
        super.render(delta);

        ui_stage.act(delta);
        ui_stage.draw();

    }

    @Override
    public void dispose() {
        super.dispose();

        ui_stage.dispose();
    }

    public static void add_send_CoinUpdate(int count) {
        Settings settings = PlatformDC.get().getSettings();
        StickScreen s = StickScreen.tryGet();
        // The balance is read before adding, so the message carries old and new totals: 100 plus a
        // count of 5 gives l=100 and l2=105, sent on channel 1. Coins are added even when no
        // StickScreen is active; only the message is skipped then.
        long origin = settings.getCoin();
        settings.addCoin(count);
        if (s != null) {
            // send
            MessageChannels.Message message = s.getShareMessage();
            message.l = origin;
            message.l2 = origin + count;
            s.getHub().sendMessage(message, 1);
        }
    }

    public void switch_buf(boolean down) {
        MessageChannels.Message message = getShareMessage();
        // Channel 131 carries 1 for down and 0 otherwise.
        message.i = down ? 1 : 0;
        getHub().sendMessage(message, 131);
    }

    public void addIceEffect(Actor a) {
        ice_effect_actor.add(a);
    }

    public void clearIceEffect() {
        ice_effect_actor.clear();
    }

    public MessageChannels.Message getShareMessage() {
        // Resets the single shared message and returns reset's result. Callers share it, so fill
        // it and send it before anything else asks for it.
        return message.reset();
    }

    public Actor collect_coin_animation(float x, float y, int value) {
        // Values of 5 or more pick the bigger animation3 clip.
        boolean big = value >= 5;
        ComponentActor ca = EffectUtils.play(PlatformDC.get().csv().getSpineData("Ejinbi"), big ? "animation3" : "animation");
        ca.setPosition(x, y);
        ca.setScale(1.2f);

        // Index 0 places the effect beneath every other UI actor.
        getUi_stage().getRoot().addActorAt(0, ca);
        S.play(6);

        return ca;
    }

    protected float dest_coin_x() {
        // Fixed target in the 800x480 UI-stage coordinates; subclasses can override it.
        return 630;
    }

    protected float dest_coin_y() {
        return 452;
    }

}
