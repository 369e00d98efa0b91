package com.jalnono.gofast.bind.util;

import java.util.Arrays;

/**
 * Outils de tableaux pour les binders : chaque ajout rend une copie plus longue d'un element.
 */
public class BindUtil {

    public static <T> T[] addElement(T[] array, T element) {
        T[] retour = Arrays.copyOf(array, array.length + 1);
        retour[array.length] = element;
        return retour;
    }

    public static int[] addElement(int[] array, int element) {
        int[] retour = Arrays.copyOf(array, array.length + 1);
        retour[array.length] = element;
        return retour;
    }
}
