/**
 * Records a route as the nodes passed from SRC, in order; copy gives a new array holding the same
 * node references.
 */
class Packet {
    public Packet(Av newAv) {
	av = newAv;
	nodes = new NetNode[Av.maxNodes];
	nodeCount = 0;
    }

    public Packet copy() {
	Packet newPacket = new Packet(av);
	for(int i=0; i < nodeCount; i++) {
	    newPacket.nodes[i] = nodes[i];
	}
	newPacket.nodeCount = nodeCount;
	return newPacket;
    }

    /**
     * Refuses a full path or a node already on it, posting a status and returning false.
     */
    public boolean addNode(NetNode node) {
	if(nodeCount >= Av.maxNodes) {
	    Av.status("[BUG] too many nodes in path!");
	    return false;
	}
	// check if node already exists in list
	for(int i=0; i < nodeCount; i++) {
	    if(nodes[i].getId() == node.getId()) {
		Av.status("Node " + node.getName() + " already in path!");
		return false;
	    }
	}
	nodes[nodeCount++] = node;
	return true;
    }

    public NetNode[] nodes;
    public int nodeCount;
    public Av av;
}
