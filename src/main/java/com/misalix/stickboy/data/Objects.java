/*
 * Keeps static object pools so actors and components are reused instead of reallocated. Plain
 * ComponentActors come from one pool. SkeletonComponents come from a separate pool for each
 * SkeletonData, created on first request. Other component types are looked up by exact class in a
 * map filled by the static block. Callers obtain objects through the get methods and hand them
 * back through the put methods, which route each object to the pool matching its class or skeleton
 * data and drop anything with no matching pool.
 */
package com.misalix.stickboy.data;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.Component;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

public class Objects {


    /**
     * Starts with room for 16 free actors and keeps at most 128; libGDX discards frees beyond that
     * limit.
     */
    static final Pool<ComponentActor> actors = new Pool<ComponentActor>(16, 128){
        @Override
        protected ComponentActor newObject() {
            return new ComponentActor();
        }
    };


    public static ComponentActor getCA() {
        return actors.obtain();
    }

    public static void putCA(ComponentActor actor) {
        // Exact class match: subclasses of ComponentActor are not put back, so this pool only
        // hands out plain instances.
        if(actor.getClass() == ComponentActor.class) {
            actors.free(actor);
        }
    }

    /**
     * One pool per SkeletonData, so a component obtained for some data was set up with that data
     * when it was created.
     */
    static Map<SkeletonData, Pool<SkeletonComponent> > skeleton_pool =
            new HashMap<SkeletonData, Pool<SkeletonComponent>>(70);

    private static SkeletonComponent cacheSkeletonComponent(final SkeletonData skeletonData, int init, int max) {
        Pool<SkeletonComponent> pool = skeleton_pool.get(skeletonData);
        if(pool == null) {
            pool = new Pool<SkeletonComponent>(init, max) {
                @Override
                protected SkeletonComponent newObject() {
                    SkeletonComponent component = new SkeletonComponent();
                    component.setup(skeletonData);
                    return component;
                }
            };
            skeleton_pool.put(skeletonData, pool);
        }
        SkeletonComponent component = pool.obtain();
        component.reset();
        return component;
    }

    final static Pool<SkeletonComponent> skeletonComponents = new Pool<SkeletonComponent>(){
        @Override
        protected SkeletonComponent newObject() {
            return new SkeletonComponent();
        }
    };

    /**
     * Creates the pool for this data on first use, then obtains a component and resets it. setup
     * runs only when the pool has to create a new component, not on reuse.
     */
    public static SkeletonComponent skeletonDataToComponent(final SkeletonData skeletonData) {
        Pool<SkeletonComponent> pool = skeleton_pool.get(skeletonData);
        if(pool == null) {
            pool = new Pool<SkeletonComponent>(){
                @Override
                protected SkeletonComponent newObject() {
                    SkeletonComponent component = new SkeletonComponent();
                    component.setup(skeletonData);
                    return component;
                }
            };
            skeleton_pool.put(skeletonData, pool);
        }
        SkeletonComponent component = pool.obtain();
        component.reset();
        return component;
    }

    private static void putSkeletonComponent(SkeletonComponent component) {
        // Finds the pool through the component's current skeleton data; a component whose data has
        // no pool is not returned to any pool.
        Pool<SkeletonComponent> pool = skeleton_pool.get(component.getSkeleton().getData());
        if(pool != null) {
            pool.free(component);
        }
    }

    /**
     * Lookups use the exact runtime class, so a subclass of a registered type gets no pool.
     */
    static Map<Class<? extends  Component>, Pool<Component>> map_components = new HashMap(6);
    static {
        Pool<Component> screen_pool = new Pool<Component>(16, 64) {
            @Override
            protected BulletBox newObject() {
                return new BulletBox();
            }
        };

        Pool<Component> hitbox_pool = new Pool<Component>(16, 128){
            @Override
            protected HitBoxComponent newObject() {
                return new HitBoxComponent();
            }
        };

        Pool<Component> health_pool = new Pool<Component>(16, 128){
            @Override
            protected Health newObject() {
                return new Health(1);
            }
        };

        Pool<Component> dynamic_pool = new Pool<Component>(16, 128) {
            @Override
            protected DynamicComponent newObject() {
                return new DynamicComponent();
            }
        };

        Pool<Component> image_pool = new Pool<Component>(8, 32){
            @Override
            protected Component newObject() {
                return new Image();
            }
        };

        Pool<Component> skeleton_pool = new Pool<Component>() {
            @Override
            protected ObjectPart<SpineData> newObject() {
                return new ObjectPart<SpineData>(null, null);
            }
        };

        Pool<Component> objectpart_pool = new Pool<Component>() {
            @Override
            protected Component newObject() {
                return new ObjectPart<SpineData>(null, null);
            }
        } ;

        map_components.put(BulletBox.class, screen_pool);
        map_components.put(HitBoxComponent.class, hitbox_pool);
        map_components.put(Health.class, health_pool);
        map_components.put(DynamicComponent.class, dynamic_pool);
        map_components.put(Image.class, image_pool);
    }

    /*
     * get/put Component
     */
    public static synchronized <T extends Component>  T getComponent(Class<T>clazz) {
        Pool<Component> pool = map_components.get(clazz);
        Component item = pool == null ? null : pool.obtain();
        if(item != null) item.reset();
        return (T)item;
    }

    public static synchronized void putComponent(Component component) {
        // SkeletonComponent is routed to its per-data pool, since it is not in map_components.
        Class clazz = component.getClass();
        if(clazz == SkeletonComponent.class) {
            putSkeletonComponent((SkeletonComponent)component);
        } else {
            Pool<Component> pool = map_components.get(clazz);
            if (pool != null) {
                pool.free(component);
            }
        }
    }
}
