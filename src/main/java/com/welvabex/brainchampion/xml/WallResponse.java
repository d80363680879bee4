package com.welvabex.brainchampion.xml;

import com.welvabex.brainchampion.model.Champion;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * The server's reply to getWall: a round's champions, best first.
 */
public class WallResponse {

    @ElementList(name = "champions", required = false)
    public List<Champion> champions = new ArrayList<Champion>();

    public List<Champion> getChampions() {
        return champions;
    }
}
