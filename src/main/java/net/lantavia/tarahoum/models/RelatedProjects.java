/*
 * Wraps the list of related Project objects that Gson reads from the answer.
 */
package net.lantavia.tarahoum.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.lantavia.tarahoum.Project;

/**
 * The related-projects answer, built by Gson.
 */
public class RelatedProjects {
    /**
     * The JSON key projects feeds this field.
     */
    @SerializedName("projects")
    private List<Project> projectList;

    public List<Project> getProjectList() {
        return projectList;
    }
}
