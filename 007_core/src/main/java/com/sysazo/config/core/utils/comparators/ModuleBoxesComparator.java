/*
 * Finds the box ids that were added or removed between two sets and reports them as difference
 * nodes. Each id found in only one set becomes a developer (FINE) message "[id]" under an "Added"
 * or "Removed" node. For example, current {A, B} and previous {B, C} give added [A] and removed
 * [C]. Because the messages are FINE, printing at INFO hides them.
 */
package com.sysazo.config.core.utils.comparators;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModuleBoxesComparator {
    private final Set<String> currentDefinedMedicalBoxes;
    private final Set<String> previousDefinedMedicalBoxes;

    private final EngineModelDifferItem addedBoxesDiff = new EngineModelDifferItem("Added defined boxes:");
    private final EngineModelDifferItem removedBoxesDiff = new EngineModelDifferItem("Removed defined boxes:");


    /**
     * Returns zero, one or two nodes, since a node with no entries is left out.
     */
    public static List<EngineModelDifferItem> compare(Set<String> currentDefinedMedicalBoxes, Set<String> previousDefinedMedicalBoxes) {
        ModuleBoxesComparator boxesComparator = new ModuleBoxesComparator(currentDefinedMedicalBoxes, previousDefinedMedicalBoxes);
        boxesComparator.compare();
        return boxesComparator.getDiffResults();
    }

    private ModuleBoxesComparator(Set<String> currentDefinedMedicalBoxes, Set<String> previousDefinedMedicalBoxes) {
        this.currentDefinedMedicalBoxes = currentDefinedMedicalBoxes;
        this.previousDefinedMedicalBoxes = previousDefinedMedicalBoxes;
    }

    /**
     * Two one-way set differences; an id present in both sets produces nothing.
     */
    private void compare() {
        currentDefinedMedicalBoxes.forEach(currentBoxId -> {
            if (!previousDefinedMedicalBoxes.contains(currentBoxId))
                addedBoxesDiff.addDevelMessage(String.format("[%s]", currentBoxId));
        });

        previousDefinedMedicalBoxes.forEach(prevBoxId -> {
            if (!currentDefinedMedicalBoxes.contains(prevBoxId))
                removedBoxesDiff.addDevelMessage(String.format("[%s]", prevBoxId));
        });
    }

    private List<EngineModelDifferItem> getDiffResults() {
        List<EngineModelDifferItem> diffs = new ArrayList<>();

        if (!addedBoxesDiff.isEmpty())
            diffs.add(addedBoxesDiff);

        if (!removedBoxesDiff.isEmpty())
            diffs.add(removedBoxesDiff);

        return diffs;
    }
}
