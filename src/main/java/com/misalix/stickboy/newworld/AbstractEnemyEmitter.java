/*
 * Loads an ordered list of enemy spawn entries and turns each entry into an actor when it is due.
 * The list comes either from a CSV whose path is built from the global level number or from the
 * caller. It is handed to an EnemyEmitter2 through the inner Array view, which hides element 0.
 * Each frame tryAddEnemy asks the emitter for a due order and passes it to the subclass's
 * createEnemy. setup must run before isLoop, hasEnemy, getTotalEnemyNumber or tryAddEnemy, since
 * those read the emitter or list that setup assigns.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.Helper;

import java.util.List;

/**
 * 所有NewWord构建的emitter需要继承此类
 */
public abstract class AbstractEnemyEmitter {
    protected int glv;

    List<EnemyOrderItem> list;
    EnemyEmitter2 emitter;

    /**
     * Number of enemies created so far; it is also the index handed to createEnemy, so the first
     * enemy gets index 0.
     */
    int count = 0;

    /**
     * 如果需要自定义来源，那么直接调用setup(int,boolean,List<EnemyOrderItem>)方法。
     */
    public void setup(int gvl, boolean loop) {
        String levelTypeToName = glvToName(gvl);
        int i = glvToLocal(gvl);
        // The path is "cs/lv" + type name + local offset + ".csv", the same string makeLvCSV
        // builds.
        setup(gvl, loop, Helper.loadCSV(EnemyOrderItem.class, "cs/lv" + levelTypeToName + i + ".csv"));
    }

    public void setup(int gvl, boolean loop, List<EnemyOrderItem> list) {
        this.glv = gvl;
        this.list = list;
        // Array reads this.list on every call, so the emitter sees the list assigned just above.
        emitter = new EnemyEmitter2(new Array(), loop);
    }

    public int glv() {
        return glv;
    }

    /**
     * 获取本地level编号
     */
    public int glvToLocal(int gvl) {
        return Levels.offset(gvl);
    }

    String glvToName(int gvl) {
        return Levels.levelTypeToName(Levels.type(gvl));
    }

    public boolean isLoop() {
        return emitter.loop;
    }

    public boolean hasEnemy() {
        return emitter.hasEnemy();
    }

    public int getAddedEnemyNumber() {
        return count;
    }

    /**
     * 敌机的数量不等于list.size(),因为第0个元素不计入
     */
    public int getTotalEnemyNumber() {
        return list.size() - 1;
    }

    public ComponentActor tryAddEnemy(float delta) {
        EnemyOrderItem order = emitter.update(delta);
        if (order == null)
            return null;
        return addEnemy(order);
    }

    protected ComponentActor addEnemy(EnemyOrderItem order) {
        // count++ passes the current count and then increments it, so indices run 0, 1, 2, …
        return createEnemy(order, order.toDataSource(), count++);
    }

    protected abstract ComponentActor createEnemy(EnemyOrderItem order, DataSource data, int index);

    public static String makeLvCSV(int gvl) {
        return "cs/lv" + Levels.levelTypeToName(Levels.type(gvl)) + Levels.offset(gvl) + ".csv";
    }

    class Array implements SimpleList<EnemyOrderItem> {

        @Override
        public int size() {
            // A null list counts as zero entries, whereas getTotalEnemyNumber would throw on it.
            return list != null ? list.size() - 1 : 0;//跳过元素0
        }

        @Override
        public EnemyOrderItem get(int index) {
            return list.get(index + 1);//跳过元素0
        }
    }
}
