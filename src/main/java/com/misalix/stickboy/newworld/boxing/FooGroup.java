/*
 * Runs one boxing level as a scene2d Group that owns a Box2D world. setup(levelIndex) reads the
 * level's role table, then setAll loads textures, the arena from a RUBE json, the player, the
 * enemies and their swords, and finally registers this group as the world's contact listener. Each
 * act call steps the world with a time-scaled delta, drives gear bodies, checks for a win or a
 * death and steers the camera, while draw paints the image drawers beneath the child actors. The
 * contact callbacks turn touches between stick parts, weapons and traps into damage through
 * do_hurt, which updates health, combo and star data and can start a revive or remove an enemy. A
 * single _state_ value gates input, physics, gears and camera, and hub messages change it, apply
 * buffs and trigger the revive.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.ImageSourceImpl;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.misalix.hub.Hub;

public class FooGroup extends Group implements ContactListener,
        Hub.Listener<MessageChannels.Message> {

    /**
     * Every contact callback, the on-screen stick and act read this value, and only setPause,
     * resume, setState and the hub handlers write it. It starts in INIT_READY, a state in which
     * neither the world nor the camera is updated.
     */
    private GameState _state_ = GameState.INIT_READY;

    World world;
    StickPlayer player;
    ComboCounter comboCounter;
    EnemyStatistics es;

    int glv;
    GlvObj lvObj;
    /**
     * Rows of the level table in a fixed order: row 0 describes the player (addStickman) and rows
     * 1 and up describe enemies, which setup, initEnemies and tryAddEndlessEnemy all rely on.
     */
    List<LevelBoxData> roleList;

    FooScreen screen;
    TextureMapper mapper;
    StarEvaluateData starEvaluateData;

    final Vector2 controlForce = new Vector2();
    /**
     * Image drawers for the arena and for every sword, painted in insertion order before the child
     * actors in draw.
     */
    final Array<ImageDrawer> drawers = new Array();
    /**
     * Living enemies. do_hurt removes one when it dies, and isWin, calGeneratePos and the camera
     * zoom all read this list.
     */
    final Array<StickHuman> enemies = new Array<>();
    private float box_width, box_height;

    /**
     * One updater per moving gear named in the arena's moveGears property. updateMovingGears
     * advances them, stopGears halts their bodies and restoreGears resumes them.
     */
    Array<GearUpdater> gearUpdaterArray = new Array<GearUpdater>();
    /**
     * Keyed by the hurt part's type name, then by the attacker key (a stick part type, a weapon
     * name or "trap"), giving the image region name of the floating hit text; initHurtText fills
     * it. Example: a head hit by a leg maps to headKICK.
     */
    Map<String, Map<String, String /* text name of image */>> hurtTextMap = new HashMap<>();
    String[] text_map = {
            "arm", "PUNCH",
            "leg", "KICK",
            "head", "BUTT"
    };//attacker, text
    String[] text_weapon = {
            "sword", "SLASH",
            "guan", "STICK"
    };//attacker, text
    /**
     * Supplies the multiplier applied to the world step's delta in act. do_hurt calls doScale when
     * a type-2 part loses HP.
     */
    TimeScaler timeScaler = new TimeScaler();

    /**
     * Shared scratch vector: gravity, spawn points and the sword anchor all pass through it, so
     * each use must be done with the value before the next call overwrites it.
     */
    final Vector2 tmp = new Vector2();
    /**
     * Every sword created by addSword_. tryAddEndlessEnemy only arms a new enemy while this holds
     * fewer than six entries.
     */
    final Array<Attachment.WeaponAttachment> weapons = new Array<>();

    void init_textures() {
        // Must run before any ImageDrawer setup or setupDrawer call, because they all take this
        // mapper. showHurtText also looks its images up here.
        mapper = new ImageSourceImpl.AtlasMap(Utils.<TextureAtlas>load_get("stick.atlas"));
    }

    void init_lv_data() {
        // glv must already be assigned by setup. Its llv value picks which cs/lvB<llv>.csv role
        // table is loaded.
        lvObj = PlatformDC.get().csv().getGlvObj(glv);
        int llv = lvObj.getLlv();
        roleList = Helper.loadCSV(LevelBoxData.class, "cs/lvB" + llv + ".csv");
    }

    FooGroup setup(int levelIndex) {
        this.glv = levelIndex;
        init_lv_data();
        // ComboCounter receives 5f as given. do_hurt feeds the counter and game_logic updates it
        // each RUNNING frame.
        comboCounter = new ComboCounter(5f);
        // In non-endless levels the count passed is the number of enemy rows, meaning every row
        // after the player's.
        if (Levels.isEndlessLv(levelIndex)) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(roleList.size() - 1);
        }
        initHurtText();
        // setAll needs roleList and the hurt text table to exist, so it runs last.
        setAll();
        return this;
    }

    void onEnter() {
        // Registers for hub channels 5, 133, 131, 150, 8, 9, 51 and 2. receiveMessage acts on the
        // ones it lists and returns false for the rest.
        StickScreen.tryGet().getHub().subscribe(this, 5, 133, 131, 150, 8, 9, 51, 2);
    }

    void initWorld() {
        // Gravity is -100 on y in physics units, and the second argument lets Box2D put resting
        // bodies to sleep.
        world = new World(tmp.set(0, -100), true);
        // Forces applied during a step are cleared after it, so nothing carries over between
        // frames.
        world.setAutoClearForces(true);
    }

    void addGround() {
        // The arena file comes from the level's env column, defaulting to box1.json.
        WorldData data = JsonLoader.load("rube/" + lvObj.getString("env", "box1.json"));
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(new Box2dLoader.HookAdapter() {
            @Override
            public void preLoadFixture(FixtureData data, FixtureDef def) {
                // A negative group index makes Box2D skip collisions between fixtures that share
                // it, so no arena fixture collides with another arena fixture. Other bodies follow
                // the usual filter rules.
                def.filter.groupIndex = -32768;
            }
        });
        // Loaded at the origin, so the arena coordinates in the file are used unchanged.
        loader.load(world, data, new Vector2());
        ImageDrawer drawer = new ImageDrawer();

        // draw the box background first
        Array<ImageData> imageDataList = data.getImageList();
        for (int i = 0; i < imageDataList.size; i++) {
            ImageData imageData = imageDataList.get(i);
            String fileName = imageData.getFilename();
            if (fileName != null && fileName.equals("bgBox")) {
                // Moving the entry to index 0 makes it the first image the drawer paints. The
                // break means that only the first match moves.
                imageDataList.removeIndex(i);
                imageDataList.insert(0, imageData);
                break;
            }
        }
        // A phy2pix factor of 4 maps physics units to pixels for these images. The same factor is
        // used for swords and stick men.
        drawer.setPhy2Pix(4f)
                .setup(data.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);
        // Traps and gears are set up after loading because they need the Body objects the loader
        // created.
        setup_ground_trap(data, loader);
        data.getProperties();
        // The reported box size is fixed at 200 by 130, whatever file was loaded.
        box_width = 200f;
        box_height = 130f;
    }

    public float getBoxWidth() {
        return box_width;
    }

    public float getBoxHeight() {
        return box_height;
    }

    void setup_ground_trap(WorldData data, Box2dLoader loader) {
        Array<BodyData> bodyData = data.getBodyList();
        Array<Body> bodyObjects = loader.getBodies();
        data.getObjectList();
        // The loop treats the file's body list and the loader's bodies as parallel, so one index i
        // serves both.
        for (int i = 0; i < bodyObjects.size; i++) {
            Body body = bodyObjects.get(i);
            Properties properties = bodyData.get(i).getProperties();
            // Only bodies whose type property is exactly trap get user data here. beginContact
            // acts only when both bodies carry user data.
            String type = Properties.getString(properties, "type", null);
            if (type != null) {
                if (type.equals("trap")) {
                    // power is read as an Integer and becomes the trap's damage in do_trap, scaled
                    // there by the hurt part's factor.
                    body.setUserData(new Attachment.TrapAttachment(properties.get("power", Integer.class)));
                }
            }
        }
        Properties worldProperties = data.getProperties();
        String moveGearString = Properties.getString(worldProperties, "moveGears", null);
        if (moveGearString != null) {
            // Example: moveGears = g1:g2 yields two object names, and setupGears resolves each of
            // them separately.
            String[] gears = moveGearString.split(":");
            setupGears(data, loader, gears);
        }
    }

    // setup ":" separated gears
    void setupGears(WorldData data, Box2dLoader loader, String[] gears) {
        // For each name, the object's body property (default pin) names the body to drive, and
        // that body's path must equal the object's name. The first body meeting both conditions is
        // used, and names with no object are skipped.
        Array<BodyData> bodyDataList = data.getBodyList();
        Array<Body> bodies = loader.getBodies();

        for (String gear : gears) {
            ObjectData objectData = data.findObjectByName(gear);
            if (objectData != null) {
                Properties properties = objectData.getProperties();
                String symbolName = Properties.getString(properties, "body", "pin");
                String path = objectData.getName();
                int size = bodyDataList.size;
                for (int i = 0; i < size; i++) {
                    BodyData bodyData = bodyDataList.get(i);
                    if (bodyData.getName().equals(symbolName) && bodyData.getPath().equals(path)) {
                        Body body2 = bodies.get(i);
                        setupMoveGear(data, objectData, bodyData, body2);
                        break;
                    }
                }
            }
        }
    }

    void setupMoveGear(WorldData data, ObjectData objectData, BodyData bodyData, Body body) {
        if (body != null) {
            // The updater keeps the object's data and the body. Its speed_x and speed_y are what
            // restoreGears puts back.
            GearUpdater updater = new GearUpdater(data, objectData, body);
            gearUpdaterArray.add(updater);
        }
    }

    Vector2 convertPix2Phy(Vector2 out) {
        // Scales the argument in place and returns that same vector, so passing tmp or a body's
        // position changes that vector.
        return out.scl(screen.getPix2phy());
    }

    Vector2 convertPhy2Pix(Vector2 out) {
        return out.scl(screen.getPhy2pix());
    }

    void setupSword(Body body) {
        // Every fixture of the sword gets zero friction.
        Array<Fixture> fs = body.getFixtureList();
        for (Fixture fixture : fs) {
            fixture.setFriction(0f);
            fixture.getFilterData();
        }
    }

    /**
     * Loads a sword from rube/<swordName>.json at the fist of the given arm body, registers it as
     * a weapon and binds it to the stick man.
     */
    void addSword_(String swordName, Body arm, StickHuman ai) {
        WorldData data = JsonLoader.load("rube/" + swordName + ".json");
        Box2dLoader loader = new Box2dLoader();
        Fixture fist = null;
        do {
            // The first circle fixture on the arm body is taken as the fist. The do-while(false)
            // runs this search exactly once.
            for (Fixture f : arm.getFixtureList()) {
                if (f.getShape() instanceof CircleShape) {
                    fist = f;
                    break;
                }
            }
        } while (false);
        if (fist == null) {
            throw new IllegalArgumentException("the endpoint of hand must have a circle shape fixture");
        }
        // The circle's centre is in the arm's local frame, so it is turned into a world point and
        // passed as the offset for loading the sword file.
        Vector2 pos = tmp.set(((CircleShape) fist.getShape()).getPosition());
        pos.set(arm.getWorldPoint(pos));
        loader.load(world, data, pos);
        // Only the first body in the sword file becomes the weapon. Bullet mode gives it
        // continuous collision, so fast swings are less likely to pass through thin bodies.
        Body swordBody = loader.getBodies().first();
        swordBody.setBullet(true);
        Attachment.WeaponAttachment attachment = new Attachment.WeaponAttachment(swordBody);
        attachment.name = swordName;
        // Damage comes from the file's power property, or 1 if it is absent. do_weapon multiplies
        // it by the hit part's hurt factor.
        attachment.setPower(Properties.getInt(data.getProperties(), "power", 1));
        // do_weapon reads this user data back as the weapon's owner, power and name, and preSolve
        // tests for it.
        swordBody.setUserData(attachment);
        setupSword(swordBody);
        ImageDrawer drawer = new ImageDrawer();
        drawer.setPhy2Pix(4f)
                .setup(data.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);
        weapons.add(attachment);
        // Binding comes last, once the body, its drawer and the weapons entry exist.
        ai.do_bind_sword(fist, swordBody);
    }

    // returns the last numbered segment of the arm
    Body findHandByName(StickHuman ai, String armName) {
        Body hand = null;
        // Probes armName0, armName1 and so on in the stick man's name index until a name is
        // missing. Example: with arm_r0 and arm_r1 present and arm_r2 absent, arm_r1's body is
        // returned. If arm_r0 is absent the result is null.
        for (int i = 0; ; i++) {
            Integer bodyIndex = ai.index.get(armName + i);
            if (bodyIndex == null) {
                return hand;
            }
            hand = ai.bodies.get(bodyIndex);
        }
    }

    void addSword_(String swordName, StickHuman ai, boolean left) {
        // The name demo loads the sword file.
        if (swordName.equals("demo")) swordName = "sword";
        // left selects the arm_l chain, otherwise arm_r. A missing chain throws rather than
        // skipping the sword.
        Body hand = findHandByName(ai, left ? "arm_l" : "arm_r");
        if (hand == null) {
            throw new IllegalArgumentException("stick man must have arms named `arm_[lr][0-9]`");
        }
        addSword_(swordName, hand, ai);
    }

    void tryAddSword(LevelBoxData data, StickHuman ai) {
        // The swordL and swordR columns each add a sword when present, so a row can give zero, one
        // or two swords.
        String swordL = data.getString("swordL", null);
        if (swordL != null) {
            addSword_(swordL, ai, true);
        }
        String swordR = data.getString("swordR", null);
        if (swordR != null) {
            addSword_(swordR, ai, false);
        }
    }

    void addStickman() {
        // Row 0 is always the player.
        LevelBoxData player = roleList.get(0);
        String rube_name = "rube/" + player.rube_name;
        StickPlayer p = new StickPlayer();
        p.initHealth(player.getInt("hp", 1));
        p.initPower(player.getInt("power", 1));
        // The player's born position is stored in pixels and converted to physics units before
        // setup.
        p.setup(world, rube_name, convertPix2Phy(tmp.set(player.bornX, player.bornY)));
        p.setupDrawer(mapper, 4f);
        this.player = p;
        // The player must exist before initEnemies runs, because calGeneratePos reads
        // player.hitBody.
        addActor(p);
        tryAddSword(player, p);
        initEnemies();
    }

    void setupAI(StickHuman e, LevelBoxData data) {
        // Only the group and the stick man go to the factory; the row data is not used here.
        e.ai_root = AIFactory.make1(this, e);
    }

    void initEnemies() {
        // Endless levels start with rows 1 and 2 at most, and tryAddEndlessEnemy adds the rest
        // later.
        int n = roleList.size();
        if (Levels.isEndlessLv(glv)) {
            n = Math.min(3, n);
        }
        for (int i = 1; i < n; i++) {
            LevelBoxData data = roleList.get(i);
            String rube = "rube/" + data.name();
            StickHuman e = new StickHuman();
            e.stickData = data;
            e.initHealth(data.getInt("hp", 1));
            e.initPower(data.getInt("power", 1));
            // Spawn points come from calGeneratePos in physics units and avoid the player and
            // every enemy already in the list. For this reason each enemy is added to enemies
            // before the next one is placed.
            e.setup(world, rube, calGeneratePos());
            e.setupDrawer(mapper, 4f);
            setupAI(e, data);
            enemies.add(e);
            addActor(e);
            tryAddSword(data, e);
        }
    }

    void debugListener() {
        final FooGroup self = this;
        getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.S) {
                    LevelBoxData data = roleList.get(1);
                    String rube = "rube/" + data.name();
                    StickHuman e = new StickHuman();
                    e.stickData = data;
                    e.initHealth(data.getInt("hp", 1));
                    e.initPower(data.getInt("power", 1));
                    e.setup(world, rube, convertPix2Phy(tmp.set(500f, 240f)));
                    e.setupDrawer(mapper, 4f);
                    setupAI(e, data);
                    enemies.add(e);
                    self.addActor(e);
                }
                return super.keyUp(event, keycode);
            }
        });
    }

    /**
     * Builds an on-screen stick: ballBg is the touch target and ball is a knob that follows the
     * finger. player.begin, drag and end receive the touch coordinates divided by the background's
     * half width.
     */
    public void addHandle(SceneUI ui) {
        TextureAtlas sceneUI = Utils.load_get("sceneui.atlas");
        ScalableAnchorActor ballBg = new ScalableAnchorActor(sceneUI.findRegion("ballBg"));
        ScalableAnchorActor ball = new ScalableAnchorActor(sceneUI.findRegion("ball"));

        ui.addActor(ballBg);
        ui.addActor(ball);
        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());

        ballBg.setTouchable(Touchable.enabled);
        ballBg.addListener(new InputListener() {
            // Captured once when the listener is created, so later resizing of ballBg does not
            // change the input scale.
            final float control_radius = ballBg.getWidth() / 2f;
            // -1 means no finger owns the stick. Only the pointer that started a touch drives the
            // later drags and the release.
            int pointer = -1;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A second finger, or any touch outside RUNNING, is refused by returning false, so
                // scene2d does not route that pointer's drag or release here.
                if (this.pointer == -1 && getState() == GameState.RUNNING) {
                    this.pointer = pointer;
                    updateBall(x, y);
                    // Example: with a background 100 wide, a touch at (25, 50) passes (0.5, 1.0).
                    player.begin(x / control_radius, y / control_radius);
                    return true;
                }
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (this.pointer == pointer) {
                    // If the game leaves RUNNING during a drag, the stick is released through the
                    // touchUp path, so the player receives end and the knob recentres.
                    if (getState() != GameState.RUNNING) {
                        touchUp(event, x / control_radius, y / control_radius, pointer, 0);
                        this.pointer = -1;
                        return;
                    }
                    updateBall(x, y);
                    player.drag(x / control_radius, y / control_radius);
                }
            }

            void updateBall(float x, float y) {
                updateBall(x, y, 1f);
            }

            // keeps the ball inside the background circle
            void updateBall(float x, float y, float limitScale) {
                // Example: radius 50 and a touch at (60, 80) give d2 = 10000 > 2500 and t = 50/100
                // = 0.5, so the knob sits at offset (30, 40) on the rim.
                float radius = ballBg.getWidth() / 2f;
                float d2 = x * x + y * y;
                if (d2 > radius * radius) {
                    float t = radius * (float) (1 / Math.sqrt(d2));
                    x *= t;
                    y *= t;
                }
                ball.setPosition(ballBg.getX() + x, ballBg.getY() + y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (this.pointer == pointer) {
                    this.pointer = -1;
                    // The knob snaps back to the background position before the player receives
                    // end.
                    ball.setPosition(ballBg.getX(), ballBg.getY());
                    player.end(x / control_radius, y / control_radius);
                }
            }
        });
    }

    /**
     * Needs at least one contact point; otherwise nothing happens.
     */
    void do_trap(StickHuman.StickAttachment stickAttachment, Body trap, Contact contact) {
        if (contact.getWorldManifold().getNumberOfContactPoints() >= 1) {
            // Pushes the two bodies apart along the contact normal with 1200 per point, then
            // damages the part that touched the trap.
            float impulse = 1200;
            bounceBodies(contact, impulse);
            Attachment.TrapAttachment trapInfo = (Attachment.TrapAttachment) trap.getUserData();
            // Damage is the trap power times the part's hurt factor, truncated. Example: power 10
            // and factor 0.5 give 5. Text appears only when do_hurt reports a real hit.
            if (do_hurt(stickAttachment, (int) (trapInfo.getPower() * stickAttachment.getHurtFactor()))) {
                // Looks up the hurt part's own table with the key trap, so a leg shows legSPIKE.
                Map<String, String> stringStringMap = hurtTextMap.get(stickAttachment.typename);
                if (stringStringMap != null) {
                    String hurtText = stringStringMap.get("trap");
                    if (hurtText != null) {
                        showHurtText(hurtText, stickAttachment);
                    }
                }
            }
        }
    }

    void handle_hit(StickHuman.StickAttachment stickAttachment, Fixture thisFixtrue,
                    Fixture otherFixture, Contact contact) {
        // thisFixtrue belongs to the stick part and otherFixture to what it touched. Type 4 goes
        // to do_trap, type 5 to do_weapon, and any other type is ignored.
        BodyAttachment otherInfo = (BodyAttachment) otherFixture.getBody().getUserData();
        Body otherBody = otherFixture.getBody();
        if (otherInfo != null) {
            switch (otherInfo.type()) {
                case 4:
                    do_trap(stickAttachment, otherBody, contact);
                    break;
                case 5:
                    do_weapon(stickAttachment, thisFixtrue, otherFixture, contact);
                    break;
            }
        }
    }

    /**
     * Applies an equal and opposite impulse at each contact point: bodyB along the manifold normal
     * and bodyA against it, so two points double the total push. When there is no contact point it
     * returns false and touches no body.
     */
    boolean bounceBodies(Contact contact, float impluseScale) {
        WorldManifold manifold = contact.getWorldManifold();
        int controlForceLen = manifold.getNumberOfContactPoints();
        if (controlForceLen < 1) {
            return false;
        }
        Vector2 n = manifold.getNormal();
        Vector2[] contactPoints = manifold.getPoints();
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        // Example: scale 900 and normal (0, 1) give (0, 900) to bodyB and (0, -900) to bodyA at
        // each point.
        float x = impluseScale * n.x;
        float y = impluseScale * n.y;
        for (int i = 0; i < controlForceLen; i++) {
            Vector2 c = contactPoints[i];
            bodyB.applyLinearImpulse(x, y, c.x, c.y, true);
            bodyA.applyLinearImpulse(-x, -y, c.x, c.y, true);
        }
        return true;
    }

    /**
     * A stick part touching a weapon body: an owned weapon may damage the part, and an unowned one
     * is offered for pickup.
     */
    void do_weapon(StickHuman.StickAttachment stickAttachment, Fixture thisFixtrue,
                   Fixture otherFixture, Contact contact) {
        Body otherBody = otherFixture.getBody();
        Attachment.WeaponAttachment info = (Attachment.WeaponAttachment) otherBody.getUserData();
        if (info.getOwner() != null) {
            StickHuman otherStickHuman = info.getHuman();
            StickHuman thisStickHuman = stickAttachment.getStickman();
            // A stick man touching his own weapon gets the contact disabled, so the solver does
            // not resolve it, and he takes no damage.
            if (otherStickHuman == thisStickHuman) {
                contact.setEnabled(false);
                return;
            }
            // Weapons do not hurt stick men of the same stick type, and parts that
            // BodyID.isEndpoint accepts take no weapon damage. In both cases the contact stays
            // enabled.
            if (otherStickHuman.getStickType() == thisStickHuman.getStickType()) {
                return;
            }
            if (BodyID.isEndpoint(stickAttachment.secondType())) {
                return;
            }
            // The bounce of 1400 happens whether or not do_hurt accepted the hit, but the text
            // appears only for accepted hits. The text key is the weapon's name, such as sword or
            // guan.
            boolean hurtPlayer = do_hurt(stickAttachment, (int) (info.getPower() * stickAttachment.getHurtFactor()));
            bounceBodies(contact, 1400);
            if (hurtPlayer) {
                Map<String, String> m = hurtTextMap.get(stickAttachment.typename);
                if (m != null) {
                    String hurtText = m.get(info.name);
                    if (hurtText != null) {
                        showHurtText(hurtText, stickAttachment);
                    }
                }
                S.play(25);
            }
        } else {
            // a weapon without owner can be picked up
            info.getLastOwner();
            // The touching fixture and its attachment are passed on, so the stick man can decide
            // whether to take the weapon.
            StickHuman stickman = stickAttachment.getStickman();
            stickman.tryBoundWeapon(thisFixtrue, stickAttachment, otherBody);
        }
    }

    // hurt self
    boolean do_hurt(StickHuman.StickAttachment myAttachment, float hurtValue) {
        // tryTakeHurt is checked first. When it refuses, no health, combo or state changes and the
        // method returns false.
        StickHuman human = myAttachment.getStickman();
        if (!human.tryTakeHurt()) {
            return false;
        }
        // Damage is truncated to int, so a value below 1 leaves HP unchanged, and the method then
        // returns false below.
        int ihurt = (int) hurtValue;
        Health health = human.getHealth();
        int oldHP = health.getHp();
        // A part of a stick man who is already dead returns false, so a death is never handled
        // twice.
        if (!health.isAlive()) {
            return false;
        }
        // addHP takes the negative amount, and its result tells whether this hit killed.
        boolean isDead = health.addHP(-ihurt);
        // Type-2 parts send the remaining HP fraction on hub channel 2 (30 of 100 sends 0.3).
        // Losing HP also flushes the combo and calls timeScaler.doScale. Any other type adds to
        // the combo instead.
        if (myAttachment.type() == 2) {
            StickScreen ss = StickScreen.tryGet();
            MessageChannels.Message message = ss.getShareMessage();
            message.f = (float) health.getHp() / (float) health.getMax();
            ss.getHub().sendMessage(message, 2);
            if (oldHP > health.getHp()) {
                comboCounter.flush(starEvaluateData);
                timeScaler.doScale();
            }
        } else {
            comboCounter.add(starEvaluateData);
        }
        // A death in the type-2 branch starts the revive. beginRevive runs before setState because
        // it returns early once the state is REVIVING. Otherwise the stick man leaves enemies,
        // which is the list isWin checks.
        if (isDead) {
            human.breakDie();
            if (myAttachment.type() == 2) {
                beginRevive();
                setState(GameState.REVIVING);
            } else {
                enemies.removeValue(human, true);
                es.onKilledEnemy();

                // A coin column above 0 spawns a coin animation at the hit body's position
                // converted to pixels, scaled by the box camera's zoom, and sends the coin count
                // on through StickScreen.
                int coin = human.getStickData().getInt("coin", 0);
                if (coin > 0) {
                    Vector2 coinPos = human.hitBody.getPosition();
                    convertPhy2Pix(coinPos);
                    Actor coinAni = screen.collect_coin_animation(coinPos.x, coinPos.y, coin);
                    float scaleRatio = screen.boxCamera.zoom;
                    coinAni.setScale(coinAni.getScaleX() * scaleRatio, coinAni.getScaleY() * scaleRatio);
                    addActor(coinAni);
                    StickScreen.add_send_CoinUpdate(coin);
                }
            }
        } else {
            // When a hit lowers HP without killing, the hurt effect plays and the stick man drops
            // all weapons. For a StickPlayer the damage also goes into star slot 1. A hit that did
            // not lower HP returns false.
            if (health.getHp() < oldHP) {
                addHurtEffect(myAttachment);
                human.tryDropAllWeapon();
                if (human instanceof StickPlayer) {
                    starEvaluateData.updateValue(1, ihurt);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the index of the hurt part's body on to the stick man.
     */
    void addHurtEffect(StickHuman.StickAttachment attachment) {
        StickHuman human = attachment.getStickman();
        human.addHurtEffect(attachment.bodyIndex);
    }

    /**
     * Builds hurtTextMap from four attacker/text arrays, one per hurt part type.
     */
    void initHurtText() {
        Map<String, String> head = new HashMap<>();
        Map<String, String> body = new HashMap<>();
        Map<String, String> arm = new HashMap<>();
        Map<String, String> leg = new HashMap<>();

        hurtTextMap.put("head", head);
        hurtTextMap.put("body", body);
        hurtTextMap.put("arm", arm);
        hurtTextMap.put("leg", leg);

        // Pairs of attacker key and image region name. Keys are stick part types, weapon names or
        // trap, and both sword and guan map to the STICK images.
        String[] bodyText = {
                "trap", "bodySPIKE",
                "sword", "bodySTICK",
                "guan", "bodySTICK",
                "head", "bodyBUTT",
                "leg", "bodyKICK",
                "arm", "bodyPUNCH"
        };//attacker, text
        String[] legText = {
                "trap", "legSPIKE",
                "sword", "legSTICK",
                "guan", "legSTICK",
                "head", "legBUTT",
                "leg", "legKICK",
                "arm", "legPUNCH"
        };//attacker, text
        String[] armText = {
                "trap", "armSPIKE",
                "sword", "armSTICK",
                "guan", "armSTICK",
                "head", "armBUTT",
                "arm", "armPUNCH",
                "leg", "armKICK"
        };//attacker, text
        String[] headText = {
                "trap", "headSPIKE",
                "sword", "headSTICK",
                "guan", "headSTICK",
                "head", "headBUTT",
                "arm", "headPUNCH",
                "leg", "headKICK"
        };//attacker, text

        int end = 0;
        //head text
        end = headText.length;
        // Steps by two over key/value pairs: i = 0 puts trap -> headSPIKE, i = 2 puts sword ->
        // headSTICK, and so on. Each array therefore needs an even length.
        for (int i = 0; i < end; i += 2) {
            head.put(headText[i], headText[i + 1]);
        }
        //body text
        end = bodyText.length;
        for (int i = 0; i < end; i += 2) {
            body.put(bodyText[i], bodyText[i + 1]);
        }
        //arm text
        end = armText.length;
        for (int i = 0; i < end; i += 2) {
            arm.put(armText[i], armText[i + 1]);
        }
        //leg text
        end = legText.length;
        for (int i = 0; i < end; i += 2) {
            leg.put(legText[i], legText[i + 1]);
        }

    }

    /**
     * Shows one floating image at the hurt part. It does nothing when the text, the attachment,
     * the region, the stick man or its hit body is missing.
     */
    void showHurtText(String text, StickHuman.StickAttachment myAttachment) {
        if (text == null || myAttachment == null) {
            return;
        }
        TextureRegion image = mapper.mapR(text);
        if (image == null) {
            return;
        }
        Actor a = new ScalableAnchorActor(image);
        StickHuman human = myAttachment.getStickman();
        if (human == null || human.hitBody == null) {
            return;
        }
        // Placed at the body with the part's bodyIndex, converted from physics units to pixels.
        Vector2 hurt = human.bodies.get(myAttachment.bodyIndex).getPosition();
        convertPhy2Pix(hurt);
        a.setPosition(hurt.x, hurt.y);
        // Multiplying by the box camera's zoom makes the image's size follow the camera zoom.
        float scaleRatio = screen.boxCamera.zoom;
        a.setScale(a.getScaleX() * scaleRatio, a.getScaleY() * scaleRatio);
        addActor(a);
        // Rises 40 pixels in 0.2 s and is removed after another 0.3 s, half a second in all.
        a.addAction(Actions.sequence(
                Actions.moveBy(0, 40, 0.2f),
                Actions.delay(0.3f, Actions.removeActor())
        ));
    }

    /**
     * attacker selects whose table is read and where the text appears; in the calls shown it is
     * the part that was hurt. otherAttachment picks the key: a stick part's typename, a weapon's
     * name, or trap for a trap.
     */
    void showHurtText(StickHuman.StickAttachment attacker, BodyAttachment otherAttachment) {
        Map<String, String> hurtTextImageName = hurtTextMap.get(attacker.typename);
        if (hurtTextImageName != null) {
            String text = null;
            if (otherAttachment instanceof StickHuman.StickAttachment) {
                text = hurtTextImageName.get(((StickHuman.StickAttachment) otherAttachment).typename);
            } else if (otherAttachment instanceof Attachment.WeaponAttachment) {
                text = hurtTextImageName.get(((Attachment.WeaponAttachment) otherAttachment).name);
            } else if (otherAttachment instanceof Attachment.TrapAttachment) {
                text = hurtTextImageName.get("trap");
            }
            if (text != null) {
                showHurtText(text, attacker);
            }
        }
    }

    /**
     * myAttachment is the type-2 side and hitAttachment the other side, as beginContact passes
     * them. Both stick men must be alive. The bodies are pushed apart with 900 per contact point
     * before the endpoint tags decide who takes damage.
     */
    void handle_hit_stick(StickHuman.StickAttachment myAttachment, StickHuman.StickAttachment hitAttachment, Contact contact) {
        if (contact.getWorldManifold().getNumberOfContactPoints() >= 1) {
            short firstTag = myAttachment.secondType();//this body
            short secondTag = hitAttachment.secondType();//enemy body
            StickHuman myHuman = myAttachment.getStickman();
            StickHuman enemyHuman = hitAttachment.getStickman();
            if (myHuman == null || !myHuman.health.isAlive()
                    || enemyHuman == null || !enemyHuman.health.isAlive()) {
                return;
            }
            bounceBodies(contact, 900f);
            // An endpoint of mine on a non-endpoint of the other hurts only the other, by my power
            // times my power factor times its hurt factor. When both parts are endpoints, only the
            // bounce happens.
            if (BodyID.isEndpoint(firstTag)) {
                if (!BodyID.isEndpoint(secondTag)) {
                    boolean hurtPlayer = do_hurt(hitAttachment,
                            (int) (hitAttachment.getHurtFactor() * (myHuman.getPower() * myHuman.getPowerFactor())));
                    if (hurtPlayer) {
                        showHurtText(hitAttachment, myAttachment);
                        S.play(19);
                    }
                }
            } else if (!BodyID.isEndpoint(secondTag)) {
                // Neither part is an endpoint, so both take damage, mine first. If that kills me,
                // the return stops the counter-hit.
                boolean hurtEnemy = do_hurt(myAttachment, (int) (enemyHuman.getPower() * myAttachment.getHurtFactor()));
                if (hurtEnemy) {
                    showHurtText(myAttachment, hitAttachment);
                    S.play(19);
                }
                if (!myHuman.health.isAlive()) {
                    return;
                }
                boolean hurtPlayer = do_hurt(hitAttachment,
                        (int) (myHuman.getPower() * myHuman.getPowerFactor() * hitAttachment.getHurtFactor()));
                if (hurtPlayer) {
                    showHurtText(hitAttachment, myAttachment);
                    S.play(19);
                }
            } else {
                boolean hurtPlayer = do_hurt(myAttachment,
                        (int) (enemyHuman.getPower() * enemyHuman.getPowerFactor() * myAttachment.getHurtFactor()));
                if (hurtPlayer) {
                    showHurtText(myAttachment, hitAttachment);
                    S.play(19);
                }
            }
        }
    }

    @Override
    public void beginContact(Contact contact) {
        // Contacts count only while RUNNING, only when the fixtures actually touch, and only when
        // both bodies carry user data.
        if (contact.isTouching() && getState() == GameState.RUNNING) {
            Fixture fa = contact.getFixtureA();
            Fixture fb = contact.getFixtureB();
            BodyAttachment infoA = (BodyAttachment) fa.getBody().getUserData();
            BodyAttachment infoB = (BodyAttachment) fb.getBody().getUserData();
            if (infoA != null && infoB != null) {
                if (infoA instanceof StickHuman.StickAttachment && infoB instanceof StickHuman.StickAttachment) {
                    // Two stick parts of the same type never hurt each other. For different types
                    // the type-2 side always goes first, and if neither side is type 2 nothing
                    // happens.
                    if (infoA.type() != infoB.type()) {
                        StickHuman.StickAttachment stickA = (StickHuman.StickAttachment) infoA;
                        StickHuman.StickAttachment stickB = (StickHuman.StickAttachment) infoB;
                        if (stickA.type() == 2) {
                            handle_hit_stick(stickA, stickB, contact);
                        } else if (stickB.type() == 2) {
                            handle_hit_stick(stickB, stickA, contact);
                        }
                    }
                } else if (infoA instanceof StickHuman.StickAttachment) {
                    // A stick part against any other attachment: the stick side and its own
                    // fixture go first into handle_hit.
                    StickHuman.StickAttachment myAttacher = (StickHuman.StickAttachment) infoA;
                    handle_hit(myAttacher, fa, fb, contact);
                } else if (infoB instanceof StickHuman.StickAttachment) {
                    StickHuman.StickAttachment myAttacher = (StickHuman.StickAttachment) infoB;
                    handle_hit(myAttacher, fb, fa, contact);
                }
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        if (getState() == GameState.RUNNING) {
            if (contact.getFixtureA() == null || contact.getFixtureB() == null) {
                return;
            }
            Body bodyA = contact.getFixtureA().getBody();
            Body bodyB = contact.getFixtureB().getBody();
            if (bodyA == null || bodyB == null) {
                return;
            }
            Object aU = bodyA.getUserData();
            Object bU = bodyB.getUserData();
            if (aU == null || bU == null) {
                return;
            }
            // Both bodies need user data. Each side that is a stick part sets its stick man's
            // cooling time to 0.4.
            if (aU instanceof StickHuman.StickAttachment) {
                ((StickHuman.StickAttachment) aU).getStickman().setCoolingTime(0.4f);
            }
            if (bU instanceof StickHuman.StickAttachment) {
                ((StickHuman.StickAttachment) bU).getStickman().setCoolingTime(0.4f);
            }
        }
    }

    void resolveSword(Attachment.WeaponAttachment w, StickHuman.StickAttachment attach, Contact contact, Manifold manifold) {
        w.getOwner();
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        if (getState() != GameState.RUNNING)
            return;
        Fixture aFix = contact.getFixtureA();
        Fixture bFix = contact.getFixtureB();
        Body aBody = aFix.getBody();
        Body bBody = bFix.getBody();
        BodyAttachment aAttach = (BodyAttachment) aBody.getUserData();
        BodyAttachment bAttach = (BodyAttachment) bBody.getUserData();
        if (aAttach instanceof Attachment.WeaponAttachment) {
            if (bAttach instanceof StickHuman.StickAttachment) {
                resolveSword((Attachment.WeaponAttachment) aAttach, (StickHuman.StickAttachment) bAttach, contact, oldManifold);
            }
        } else if (bAttach instanceof Attachment.WeaponAttachment) {
            if (aAttach instanceof StickHuman.StickAttachment) {
                resolveSword((Attachment.WeaponAttachment) bAttach, (StickHuman.StickAttachment) aAttach, contact, oldManifold);
            }
        }
    }

    void bounce(Contact contact, ContactImpulse impulse) {
        Body aBody = contact.getFixtureA().getBody();
        Body bBody = contact.getFixtureB().getBody();
        int controlForceLen = impulse.getCount();
        if (controlForceLen < 1) {
            System.out.println("controlForce count is 0");
            return;
        }
        int contactPointLen = contact.getWorldManifold().getNumberOfContactPoints();
        if (contactPointLen < 1) {
            System.out.println("contact point count is 0");
        } else {
            if (contactPointLen != controlForceLen) {
                System.out.println("controlForce count not equal to the contact points");
                return;
            }
            float f = impulse.getNormalImpulses()[0];
            Vector2 p = contact.getWorldManifold().getPoints()[0];
            Vector2 n = contact.getWorldManifold().getNormal();
            float px = p.x, py = p.y;
            if (controlForceLen > 1) {
                f = (f + impulse.getNormalImpulses()[1]) / 2f;
                Vector2 p1 = contact.getWorldManifold().getPoints()[1];
                px = (px + p1.x) / 2f;
                py = (py + p1.y) / 2f;
            }
            float fx = f * n.x;
            float fy = f * n.y;
            bBody.applyLinearImpulse(fx, fy, px, py, true);
            aBody.applyLinearImpulse(-fx, -fy, px, py, true);
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Fixture aFix = contact.getFixtureA();
        Fixture bFix = contact.getFixtureB();
        Body aBody = aFix.getBody();
        Body bBody = bFix.getBody();
        BodyAttachment aAttach = (BodyAttachment) aBody.getUserData();
        BodyAttachment bAttach = (BodyAttachment) bBody.getUserData();
        if (aAttach == null || bAttach == null) {
            return;
        }
        if (!(aAttach instanceof StickHuman.StickAttachment) || !(bAttach instanceof StickHuman.StickAttachment)) {
            return;
        }
        aAttach.type();
        bAttach.type();
    }

    /**
     * Called at the end of setAll, after all bodies exist. beginRevive clears the listener and
     * onRevive sets it again.
     */
    void setContactListener() {
        world.setContactListener(this);
    }

    /**
     * Order matters: textures feed every drawer, the world must exist before the arena and stick
     * men are loaded into it, and the player must be placed before the enemies.
     */
    void setAll() {
        init_textures();
        initWorld();
        addGround();
        addStickman();
        setContactListener();
    }

    // picks a random x that keeps clear of the player and the other enemies
    Vector2 calGeneratePos() {
        // The candidates are x = 20, 40 and so on up to 160, eight values. A candidate within 10
        // of any enemy or of the player, bounds included, is dropped. Example: a player at 42 and
        // one enemy at 100 leave 20, 60, 80, 120, 140 and 160.
        FloatArray ranges = new FloatArray(8);
        float xPlayer = player.hitBody.getPosition().x;
        float xOffset = 10;
        float interval = 20;
        float start;
        for (start = interval; start <= 160; start += interval) {
            boolean ok = true;
            for (int i = 0, n = enemies.size; i < n; i++) {
                Vector2 p = enemies.get(i).hitBody.getPosition();
                if (p.x - xOffset <= start && start <= p.x + xOffset) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                if (!(xPlayer - xOffset <= start && start <= xPlayer + xOffset)) {
                    ranges.add(start);
                }
            }
        }
        if (ranges.size > 0) {
            // random(size - 1) is inclusive, so every surviving candidate can be chosen. The spawn
            // y is always 80, and if no candidate survives (80, 80) is returned.
            return new Vector2(ranges.get(MathUtils.random(ranges.size - 1)), 80f);
        }
        return new Vector2(80f, 80f);
    }

    void reborn() {
        // The revived player is placed by the same spacing rules as new enemies.
        player.reborn(calGeneratePos());
    }

    /**
     * Only type 1 revives. Any other type is ignored and the state stays as it was.
     */
    void onRevive(int type) {
        switch (type) {
            case 1:
                Health h = player.health;
                Revive.reviveHealth(h);
                reborn();
                // The player actor is added back to this group before play resumes.
                addActor(player);
                S.play(32);
                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);
                // The state returns to RUNNING, and the contact listener and the gear speeds that
                // beginRevive removed are restored.
                setState(GameState.RUNNING);
                world.setContactListener(this);
                restoreGears();
                break;
        }
    }

    void beginRevive() {
        // Guards against a second run; callers call this before they set REVIVING.
        if (getState() == GameState.REVIVING) {
            return;
        }
        // With no listener, no damage or pickup is processed while the world keeps stepping during
        // REVIVING.
        world.setContactListener(null);
        stopGears();
        StickScreen.tryGet().switch_buf(false);
        // After two seconds the camera switches to full view and the failed screen opens.
        // Returning true ends the action after one run.
        addAction(Actions.delay(2f, new Action() {
            @Override
            public boolean act(float delta) {
                screen.fullCamera();
                showFailed();
                return true;
            }
        }));
    }

    void showFailed() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    boolean isWin() {
        // Endless levels never win. Other levels win once every enemy has died and do_hurt has
        // removed it.
        return !Levels.isEndlessLv(glv) && enemies.size == 0;
    }

    Bundle info(Bundle info) {
        if (info == null) {
            info = PlatformDC.get().getBundle();
        }
        // Endless levels put es.getKilled() as eScore. Other levels put the player's HP clamped at
        // 0, so a killing blow never shows negative, along with its max and the iFlag icon.
        if (Levels.isEndlessLv(glv)) {
            info.put("eScore", es.getKilled() + "");
        } else {
            Health health = player.health;
            int hp = health.getHp();
            info.put("current", Math.max(0, hp));
            info.put("max", health.getMax());
            info.put("icon", "iFlag");
        }
        return info;
    }

    void beginWin() {
        // Gears stop and the camera widens before the game over UI is built. The bundle carries
        // starN and the star evaluator, plus the fields info adds.
        stopGears();
        screen.fullCamera();
        starEvaluateData.updateValue(4, null);
        int starN = starEvaluateData.calculateStars();

        StickScreen ss = StickScreen.tryGet();
        GameOverUI ui = new GameOverUI(glv);

        Bundle info = PlatformDC.get().getBundle();
        info.put("starN", starN);
        info.putObject("starEvaluator", starEvaluateData);
        info(info);

        Actor f = ui.setup(info, true);
        ss.getUi_stage().addActor(f);
    }

    void tryAddEndlessEnemy() {
        // Keeps endless levels at two enemies. When fewer remain, one random enemy row from 1 to
        // size-1 inclusive is spawned, and it is armed only while fewer than six swords exist.
        if (enemies.size < 2) {
            int i = MathUtils.random(1, roleList.size() - 1);
            LevelBoxData data = roleList.get(i);
            String rube = "rube/" + data.name();
            StickHuman e = new StickHuman();
            e.stickData = data;
            e.initHealth(data.getInt("hp", 1));
            e.initPower(data.getInt("power", 1));
            e.setup(world, rube, calGeneratePos());
            e.setupDrawer(mapper, 4f);
            setupAI(e, data);
            enemies.add(e);
            addActor(e);
            if (weapons.size < 6) {
                tryAddSword(data, e);
            }
        }
    }

    void regenerateEnemyWave() {

    }

    void check_over() {
        // Runs every RUNNING frame. A living player may cause an endless spawn followed by the win
        // check, and a dead player starts the revive.
        Health health = player.health;
        if (health.isAlive()) {
            if (es.isEndless()) {
                tryAddEndlessEnemy();
            }
            if (isWin()) {
                beginWin();
                setState(GameState.WINNING);
                return;
            } else {
                return;
            }
        }
        // beginRevive must run before setState, because it returns early once the state is
        // REVIVING.
        beginRevive();
        setState(GameState.REVIVING);
    }

    void game_logic(float delta) {
        switch (getState()) {
            case RUNNING:
                // The combo counter advances with the unscaled frame delta.
                comboCounter.update(delta, starEvaluateData);
                check_over();
                break;
        }
    }

    /**
     * The world keeps stepping while REVIVING and WINNING, so bodies keep moving after the
     * outcome. In any other state it does not step.
     */
    boolean shouldUpdateWorld() {
        if (world == null) {
            return false;
        }
        GameState state = getState();
        return state == GameState.RUNNING || state == GameState.REVIVING || state == GameState.WINNING;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (shouldUpdateWorld()) {
            // Only the physics step uses the time-scaled delta; the game logic and the camera use
            // the raw delta. Each step runs 12 velocity and 6 position iterations.
            float dt = timeScaler.update(delta) * delta;
            // Gears are driven before the step, so their new motion is integrated in that same
            // step.
            updateMovingGears(dt);
            world.step(dt, 12, 6);
        }
        game_logic(delta);
        updateCamera(delta);
    }

    void updateMovingGears(float delta) {
        // Gears move only while RUNNING, even though the world also steps while REVIVING and
        // WINNING.
        if (getState() == GameState.RUNNING) {
            for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
                gearUpdaterArray.get(i).update(delta);
            }
        }
    }

    void stopGears() {
        // Sets every gear body's velocity to zero; used when the revive starts and when the level
        // is won.
        for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
            GearUpdater updater = gearUpdaterArray.get(i);
            if (updater.body != null) {
                updater.body.setLinearVelocity(0, 0);
            }
        }
    }

    void restoreGears() {
        // Gives every gear body back its stored speed_x and speed_y after a revive.
        for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
            GearUpdater updater = gearUpdaterArray.get(i);
            if (updater.body != null) {
                updater.body.setLinearVelocity(updater.speed_x, updater.speed_y);
            }
        }
    }

    // zoom so that the player and all enemies fit on screen
    float calCameraZoom(float delta) {
        // Each hit body is padded by 0.5 units. The bounds start around the player and grow with
        // each enemy.
        Vector2 p = player.hitBody.getPosition();
        float min_x = p.x - 0.5f;
        float min_y = p.y - 0.5f;
        float max_x = p.x + 0.5f;
        float max_y = p.y + 0.5f;
        for (int i = 0, n = enemies.size; i < n; i++) {
            p = enemies.get(i).hitBody.getPosition();
            if (p.x - 0.5f < min_x) {
                min_x = p.x - 0.5f;
            } else if (p.x + 0.5f > max_x) {
                max_x = p.x + 0.5f;
            }
            if (p.y - 0.5f < min_y) {
                min_y = p.y - 0.5f;
            } else if (p.y + 0.5f > max_y) {
                max_y = p.y + 0.5f;
            }
        }
        float zoom = -1;
        OrthographicCamera camera = screen.boxCamera;
        float expand = 1.0f;
        // One more unit is added on every side, then the larger of width/viewportWidth and
        // height/viewportHeight is doubled. Example: bounds 9.5..30.5 by 9.5..12.5 give widths 23
        // and 5; on a 100 by 60 viewport that is 0.23 against about 0.083, so zoom = 0.46.
        float x_width = max_x + expand - (min_x - expand), y_width = max_y + expand - (min_y - expand);
        float cx = x_width / camera.viewportWidth, cy = y_width / camera.viewportHeight;
        float scale = -1;
        if (cx > cy) {
            scale = cx;
        } else {
            scale = cy;
        }
        zoom = scale * 2;
        return zoom;
    }

    private boolean shouldUpdateCamera() {
        GameState state = getState();
        // The camera keeps following through WINNING and WON, but not while REVIVING or PAUSED.
        return state == GameState.RUNNING || state == GameState.WINNING || state == GameState.WON;
    }

    void updateCamera(float delta) {
        if (!shouldUpdateCamera() || player == null || player.hitBody == null) {
            return;
        }
        // Centred on the player's hit body with the zoom from calCameraZoom. smoothCamera receives
        // the target values.
        Vector2 pos = player.hitBody.getPosition();
        float zoom = calCameraZoom(delta);
        if (zoom > 0) {
            screen.smoothCamera(zoom, pos.x, pos.y);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The arena and sword images go first, so the stick man actors that super.draw paints
        // appear on top. The batch must be a SpriteBatch for the cast.
        for (ImageDrawer d : drawers) {
            d.draw((SpriteBatch) batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    public GameState getState() {
        return _state_;
    }

    /**
     * Only RUNNING can pause and only PAUSED can resume. Each method returns whether the state
     * changed.
     */
    public boolean setPause() {
        if (getState() != GameState.RUNNING) {
            return false;
        }
        _state_ = GameState.PAUSED;
        return true;
    }

    public boolean resume() {
        if (getState() != GameState.PAUSED) {
            return false;
        }
        _state_ = GameState.RUNNING;
        return true;
    }

    /**
     * An unguarded write used by the outcome logic and the hub handlers. It returns the previous
     * state.
     */
    private GameState setState(GameState state) {
        GameState old = _state_;
        _state_ = state;
        return old;
    }

    void on_buf_hp(BufList list) {
        // The heal amount comes from Const for this level, and Helper then sends the player's
        // health on.
        list.addBuf(new Bufs.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(player.health);
    }

    void on_buf_shield(BufList list) {
        list.addBuf(new Buf.Shield(Const.getPersistentTime(3, glv), new Bufs.BoxShield()));
    }

    void on_buf_stimulant(BufList list) {
        list.addBuf(new Buf.Stimulant(Const.getPersistentTime(4, glv), new Bufs.BoxStimulant()));
        // The stimulant sets the player's time scale from Const and doubles its power factor.
        // on_stimulant_end, reached through hub channel 133, resets the factor.
        player.setTimeScale(Const.getStimulantSpeed(glv));
        player.setPowerFactor(2f);
    }

    void on_stimulant_end() {
        player.resetPowerFactor();
    }

    void invoke_buf(MessageChannels.Message message) {
        // Buffs live in a BufList component on the player, created the first time one is needed.
        ComponentActor actor = getPlayer();
        BufList comp = actor.getComponentByType(BufList.class);
        if (comp == null) {
            comp = new BufList();
            actor.addComponent(comp);
        }
        // message.i values 2, 3 and 4 select heal, shield and stimulant. Any other value returns
        // before the star evaluation is updated.
        switch (message.i) {
            case 2:
                on_buf_hp(comp);
                break;
            case 3:
                on_buf_shield(comp);
                break;
            case 4:
                on_buf_stimulant(comp);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        // Listed channels return true; the rest return false. Channels 8 and 9 set PAUSED and
        // RUNNING directly, without the checks in setPause and resume.
        switch (channel) {
            case 5:
                invoke_buf(message);
                break;
            case 8:
                setState(GameState.PAUSED);
                break;
            case 9:
                setState(GameState.RUNNING);
                break;
            case 51:
                onRevive(message.i);
                break;
            case 132:
            case 150:
                break;
            case 133:
                on_stimulant_end();
                break;
            default:
                return false;
        }
        return true;
    }

    public World getWorld() {
        return world;
    }

    public StickPlayer getPlayer() {
        return player;
    }

    public FooScreen getScreen() {
        return screen;
    }
}
