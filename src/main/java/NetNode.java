/*
 * Holds the network as a static registry of nodes, plus each node's two-way links, and runs the
 * per-node flood step. init creates SRC at the left and DST at the right, the mouse handlers add
 * gateways and links, and Av's travelOrder fills each node's hops. During flooding a reached node
 * sends to every neighbour that did not send to it, and each neighbour keeps the shorter of its
 * current path and the sender's path plus the sender.
 */
import java.awt.Color;
import java.awt.Graphics;

/** NetNode: a node in the network
 */
class NetNode {
    // NetNode types
    public static final int SRC = 0;
    public static final int GW = 1;
    public static final int DST = 2;

    /** Initialize the class */
    public static void init(Av newTheAvObj) {
	// avObj must be set before any node is built, because each node copies it into av when
	// constructed. SRC gets id 0 and starts flooded so it can flood first; DST gets id maxNodes+1
	// and never floods.
	avObj = newTheAvObj;
	nodeCount = 0;
	nodes = new NetNode[Av.maxNodes+2];
	NetNodeId = 0;

	// create SRC
	NetNode theNode = new NetNode(NetNodeId++, SRC, 1, Av.H/40/2);
	theNode.flooded = true;
	addNode(theNode);
	// create DST
	theNode = new NetNode(Av.maxNodes+1, DST, Av.W/40-1, Av.H/40/2);
	theNode.dont_flood = true;
	addNode(theNode);
    }

    public static void clean() {
	for(int i=0; i<Av.maxNodes; i++) {
	    nodes[i] = null;
	}
	nodeCount = 0;
	NetNodeId = 0;
    }

    /** Add a new node to the network */
    public static void addNode(NetNode node) {
	// The registry holds at most maxNodes nodes including SRC and DST, so the default 12 leaves
	// room for 10 gateways; a node whose id is already present is refused with a status.
	if(nodeCount >= Av.maxNodes) {
	    Av.status("Max (" + Av.maxNodes + ") nodes already created");
	    return;
	}
	for(int i=0; i < nodeCount; i++) {
	    if(nodes[i].getId() == node.getId()) {
		Av.status("Node with id " + node.getId() + " already created.");
		return;
	    }
	}

	nodes[nodeCount++] = node;
    }

    /** Find a node with id==id */
    public static NetNode findNode(int id) {
	for(int i=0; i < nodeCount; i++) {
	    if(nodes[i].getId() == id) {
		return nodes[i];
	    }
	}
	return null;
    }

    /** Find a node with coordinates x, y */
    public static NetNode findNode(int x, int y) {
	for(int i=0; i < nodeCount; i++) {
	    NetNode n = nodes[i];
	    if(n.getX() == x && n.getY() == y) {
		return n;
	    }
	}
	return null;
    }
    /** Find a node with name */
    public static NetNode findNode(String name) {
	for(int i=0; i < nodeCount; i++) {
	    if(nodes[i].getName().equals(name)) {
		return nodes[i];
	    }
	}
	return null;
    }

    /** Establish a connection between two nodes */
    public static boolean connectNodes(String srcS, String dstS) {
	return connectNodes(findNode(srcS), findNode(dstS));
    }

    /** Establish a connection between two nodes */
    public static boolean connectNodes(NetNode src, NetNode dst) {
	if(src == null || dst == null) {
	    Av.status("[BUG] src == null || dst == null");
	    return false;
	}
	if(src.getId() == dst.getId()) {
	    Av.status("Can't connect node " + src.getName() + " with itself");
	    return false;
	}
	// The link is stored on both nodes, so drawing and flooding treat it as two-way.
	if(!src.connectTo(dst) || !dst.connectTo(src)) {
	    return false;
	}
	return true;
    }

    /** Create a new NetNode */
    public NetNode(int newId, int newType, int new_x, int new_y) {
	id = newId;
	type = newType;
	xCoord = new_x;
	yCoord = new_y;
	// -1 marks a node not yet reached by Av.order().
	hops = -1;

	switch(type) {
	    case SRC: name = "SRC"; color = Color.blue; break;
	    case GW: name = "GW" + id;
		color = Color.green; break;
	    case DST: name = "DST"; color = Color.red; break;
	    // Any other type value ends the process.
	    default: System.exit(1);
	}
	links = new NetNode[Av.maxNodes];
	linkCount = 0;
	flooded = false;
	dont_flood = false;
	floodedBy = new int[Av.maxNodes];
	floodedByCount = 0;

	Av.status("Created node with id=" + id + " name=" + name);
    }

    /** Start flooding the network */
    public boolean startFlood(Graphics g, Packet pkt) {
	// Returns true only when at least one packet was sent, which Av.doNext treats as a finished
	// step. DST sets av.theEnd instead of sending, and dont_flood is set before sending, so each
	// node floods at most once, even when it sends nothing.
	NetNode n;
	int k=0;
	String txt;
	boolean alreadyFlooded;
	String floodedFrom;

	av.printf("FLOODER: " + name + " :: flooded=" + flooded + " floodedByCount="
	    + floodedByCount + "\n");

	if(name.equals("DST")) {
	    av.progress(name + ": THE END");
	    av.theEnd = true;
	    return false;
	} else if(dont_flood) {
	    av.progress(name + " won't flood anymore");
	    return false;
	} else if (id == 0) {
	    av.progress(name + ": START");
	}
	if(!flooded) {
	    av.progress(name + ": not ready to flood");
	    return false;
	}

	txt = "[aeg = " + av.hopPtr + "] " + getName() + " floodib: ";
	// this node floods only once
	dont_flood = true;
	floodedFrom = null;

	for(int i=0; i < linkCount; i++) {
	    n = links[i];
	    alreadyFlooded = false;
	    // check if this node was already flooded by node "n"
	    for(int j=0; j < floodedByCount; j++) {
		// A neighbour listed in floodedBy already sent to this node, so nothing goes back to it;
		// floodedFrom names the first sender for the status text.
		if(n.getId() == floodedBy[j]) {
		    alreadyFlooded = true;
		    if(floodedFrom == null) {
			floodedFrom = findNode(floodedBy[0]).getName();
		    }
		    av.printf(name + " was already flooded by " + floodedFrom
			+ " with this packet\n");
		    break;
		}
	    }

	    if(!alreadyFlooded) {
		av.packets++;
		g.setColor(Color.yellow);
		g.drawLine(getRealX(), getRealY(), n.getRealX(), n.getRealY());
		g.drawLine(getRealX()-1, getRealY(), n.getRealX()-1, n.getRealY());
		av.activeLinks[k][0][0] = getRealX();
		av.activeLinks[k][0][1] = getRealY();
		av.activeLinks[k][1][0] = n.getRealX();
		av.activeLinks[k][1][1] = n.getRealY();
		n.flooded = true;
		n.floodedBy[n.floodedByCount++] = id;

		// The neighbour adopts the sender's path plus the sender only if it has none or its own is
		// longer; ties keep the first. With the sender at [SRC, C], a neighbour holding [SRC, A,
		// B, D] switches to [SRC, C, sender], while one holding [SRC, A, B] keeps it.
		if(n.packet == null || n.packet.nodeCount > pkt.nodeCount+1) {
		    // got better path to src
		    n.packet = pkt.copy();
		    n.packet.addNode(this);
		}

		// txt stuff
		if(k++ == 0) {
		    txt += "{ " + n.getName();
		} else {
		    // some more
		    txt += " " + n.getName();
		}
	    }
	}
	if(k > 0) txt += " }";

	if(floodedFrom != null) {
	    txt += ", " + name + " ise sai paketi " + floodedFrom + " poolt";
	}

	// With no new neighbours nothing is painted and false lets doNext move straight on; otherwise
	// the k recorded segments are shown in yellow.
	if(k == 0) return false;
	av.activeLinkCount = k;
	av.paint(g);
	Av.status(txt);
	return true;
    }

    /** Draw the NetNode on given Graphics object*/
    public void drawNode(Graphics g) {
	int x = getRealX();
	int y = getRealY();
	g.setColor(color);
	g.fillOval(x-4, y-4, 8, 8);
	g.setColor(Color.black);
	g.drawString(name, x-10, y-6);
    }

    /** Draw the links on given Graphics object */
    public void drawLinks(Graphics g) {
	int x = getRealX();
	int y = getRealY();
	g.setColor(Color.black);
	for(int i=0; i < linkCount; i++) {
	    g.drawLine(x, y, links[i].getRealX(), links[i].getRealY());
	}
    }

    /** Connect to a node */
    public boolean connectTo(NetNode newNode) {
	if(newNode.getId() == id) {
	    Av.status("Can't connect node " + name + " with itself");
	    return false;
	}
	// Each node holds at most maxNodes links, which also bounds floodedBy, since every neighbour
	// floods once.
	if(linkCount >= Av.maxNodes) {
	    Av.status("Max (" + Av.maxNodes + ") link count reached");
	    return false;
	}
	for(int i=0; i < linkCount; i++) {
	    if(links[i].getId() == newNode.getId()) {
		Av.status("Node " + newNode.getName() + " already connected with " + name);
		return false;
	    }
	}
	links[linkCount] = newNode;
	linkCount++;
	return true;
    }

    public int getId() {
	return id;
    }

    public int getX() {
	return xCoord;
    }

    public int getY() {
	return yCoord;
    }

    /**
     * Grid coordinates times 40 give pixel positions.
     */
    public int getRealX() {
	return xCoord*40;
    }

    public int getRealY() {
	return yCoord*40;
    }

    public int getType() {
	return type;
    }

    public String getName() {
	return name;
    }

    public static int nodeCount;
    public static NetNode[] nodes;
    public static Av avObj;
    public static int NetNodeId;

    private int id;
    private int xCoord;
    private int yCoord;
    private int type;
    private Color color;
    private String name;

    public NetNode[] links;
    public int linkCount;
    public boolean flooded;
    public boolean dont_flood;
    public boolean ready;
    public int[] floodedBy;
    public int floodedByCount;
    public int hops;
    public Av av = avObj;
    public Packet packet;
}
