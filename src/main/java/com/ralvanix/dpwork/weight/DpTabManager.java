/*
 * Keeps an ordered list of BaseScreen fragments that share one container and switches between them
 * as tabs by hiding and showing them. Screens are collected through chained add calls, as
 * instances, as classes built with their no-argument constructor, or as lists. create() then adds
 * every listed screen to the container in one transaction and shows the first. Each show or hide
 * call opens and commits its own FragmentTransaction over the list, and show hides every other
 * listed screen. The add and remove methods only change the list, so after create() a removed
 * screen stays in the container and show no longer hides it.
 */
package com.ralvanix.dpwork.weight;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralvanix.dpwork.base.BaseScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DpTabManager {

    private @IdRes
    int fragmentId;
    private FragmentManager fragmentManager;
    private List<BaseScreen> baseScreens = new ArrayList<>();

    public DpTabManager(@IdRes int fragmentId, FragmentManager fragmentManager) {
        this.fragmentId = fragmentId;
        this.fragmentManager = fragmentManager;
    }


    public static DpTabManager get(@IdRes int fragmentId, FragmentManager fragmentManager) {
        return new DpTabManager(fragmentId, fragmentManager);
    }


    public DpTabManager add(BaseScreen baseScreen) {
        baseScreens.add(baseScreen);
        return this;
    }


    public DpTabManager add(Class baseScreens) {
        try {
            // newInstance needs an accessible no-argument constructor; on failure the trace is
            // printed and the screen skipped, but a class that is not a BaseScreen throws
            // ClassCastException out of this method.
            this.baseScreens.add((BaseScreen) baseScreens.newInstance());
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return this;
    }


    public DpTabManager add(List<BaseScreen> baseScreens) {
        this.baseScreens.addAll(baseScreens);
        return this;
    }


    public DpTabManager addClass(List<Class> classes) {
        for (Class aClass : classes) {
            try {
                // Unlike add(Class), classes that are not BaseScreen subtypes are skipped
                // silently.
                if (BaseScreen.class.isAssignableFrom(aClass)) {
                    baseScreens.add((BaseScreen) aClass.newInstance());
                }
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    public DpTabManager remove(int index) {
        this.baseScreens.remove(index);
        return this;
    }


    public DpTabManager remove(BaseScreen baseScreens) {
        Iterator<BaseScreen> iterator = this.baseScreens.iterator();
        while (iterator.hasNext()) {
            // Compares by identity and drops every occurrence, not only the first.
            if (iterator.next() == baseScreens)
                iterator.remove();
        }
        return this;
    }


    public DpTabManager remove(Class baseScreens) {
        Iterator<BaseScreen> iterator = this.baseScreens.iterator();
        while (iterator.hasNext()) {
            // Matches on the exact class name, so instances of subclasses are not removed;
            // hide(Class) and show(Class) match the same way.
            if (iterator.next().getClass().getName().equals(baseScreens.getName())) {
                iterator.remove();
            }
        }
        return this;
    }

    /**
     * index must be within the list, otherwise IndexOutOfBoundsException is thrown before anything
     * is committed.
     */
    public void hide(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(baseScreens.get(index));
        transaction.commit();
    }

    public void hide(BaseScreen baseScreens) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            if (baseScreen == baseScreens)
                transaction.hide(baseScreen);
        }
        transaction.commit();
    }

    public void hide(Class baseScreens) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            if (baseScreen.getClass().getName().equals(baseScreens.getName())) {
                transaction.hide(baseScreen);
            }
        }
        transaction.commit();
    }


    public void hideAll() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            transaction.hide(baseScreen);
        }
        transaction.commit();
    }

    /**
     * Hides every listed screen, the target included, then shows the target; operations apply in
     * order within the transaction, so the later show wins.
     */
    public void show(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            transaction.hide(baseScreen);
        }
        transaction.show(baseScreens.get(index));
        transaction.commit();
    }

    /**
     * A screen that is not in the list leaves every listed screen hidden and none shown.
     */
    public void show(BaseScreen baseScreens) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            if (baseScreen == baseScreens)
                transaction.show(baseScreen);
            else
                transaction.hide(baseScreen);
        }
        transaction.commit();
    }

    public void show(Class baseScreens) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : this.baseScreens) {
            if (baseScreen.getClass().getName().equals(baseScreens.getName()))
                transaction.show(baseScreen);
            else
                transaction.hide(baseScreen);
        }
        transaction.commit();
    }


    /**
     * With an empty list the adds commit nothing and show(0) then throws
     * IndexOutOfBoundsException.
     */
    public DpTabManager create() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (BaseScreen baseScreen : baseScreens) {
            // Every screen goes into the same container id, so they stack and only hide/show
            // decides which one is visible.
            transaction.add(fragmentId, baseScreen);
        }
        transaction.commit();
        // commit() is asynchronous, but committed transactions run in order, so the adds are
        // applied before this hide/show pass.
        show(0);
        return this;
    }

}
