/*
 * Two parallel arrays in which each index pairs one server id with its version.
 */
package com.dalrolio.web.imquit.dto.json.model.data;

public class VersionsForSync {

    public long[]   server_side_ids;

    public int[]    server_side_versions;

    public VersionsForSync(){}

    /**
     * Sizes both arrays at once. add can be called at most size times; the next call throws
     * ArrayIndexOutOfBoundsException.
     */
    public VersionsForSync(int size) {

        this.server_side_ids = new long[size];
        this.server_side_versions = new int[size];
    }

    private int index;

    /**
     * Writes to the next free slot and then advances index, so pairs keep their call order.
     */
    public void add(long serverSideId, int version) {

        server_side_ids[index] =  serverSideId; 
        server_side_versions[index] = version;

        ++index;
    }
}
