/*
 * Runs an interactive flooding demo on a 40-pixel grid. Presses on empty grid points add gateways
 * and drags between nodes link them, until Init Network computes hop distances from SRC, groups
 * nodes by distance and freezes editing. Each Next lets one node forward copies of its path
 * packet; when DST's turn comes, the path DST holds is drawn. Status lines live in static fields
 * so NetNode and Packet can post them.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;

public class Av extends Applet {
    public void printf(String s) {
	System.out.print(s);
    }

    /** Applet initialization */
    public void init() {
	// Fields are set before NetNode.init at the end, because creating SRC and DST reads W, H and
	// maxNodes, and each node constructor posts a status that repaints through avObj.
	avObj = this;
	font = new Font("Verdana", Font.PLAIN, 10);
	smFont = new Font("Verdana", Font.PLAIN, 8);
	gray = new Color(0xE0E0E0);
	darkGray = Color.lightGray;
 	statusMsg = new String[3];
	statusMsg[0] = null;
	statusMsg[1] = null;
	statusMsg[2] = null;
	statusId = 0;
	W = bounds().width;
	H = bounds().height;
	theEnd = false;
	theEndError = false;
	order_done = false;
	tmpNode = null;
	last_y = 0;
	last_x = 0;
	hopCount = 0;
	hopPtr = -1;
	fpos = 0;
	thePacket = null;
	packets = 0;
	pathShown = false;

	// add elements
	restartBtn = new Button("Restart");
	initBtn = new Button("Init Network");
        nextBtn = new Button("Next");
	add(restartBtn);
	add(initBtn);
	add(nextBtn);

	// applet parameters
	String param = getParameter("maxnodes");
	if (param == null) {
	    maxNodes = 12;
	} else {
	    try {
		maxNodes = Integer.parseInt(param);
	    } catch (NumberFormatException e) {
		maxNodes = 12;
	    }
	}

	// One yellow segment per entry, indexed [segment][end][x or y] in pixels; maxNodes entries
	// suffice, since a flood step or a drawn path uses at most that many.
	activeLinks = new int[maxNodes][2][2];
	activeLinkCount = 0;

	NetNode.init(this);
    }

    public void paint(Graphics g) {
	setBackground(gray);
	aDrawGrid(g);
	aDrawLinks(g);
	aDrawNodes(g);
	aDrawStatus(g);
    }

    /**
     * The newest message goes in blue at H-6, older ones at H-16 and H-26; an older slot is drawn
     * only when all newer slots are filled, which matches how status() fills them.
     */
    public void aDrawStatus(Graphics g) {
	// draw to bottom left
	int msgNr = 0;

	g.setColor(getBackground());
	g.fillRect(2, H-38, W-4, 36);
	g.setFont(smFont);
	if(statusMsg[0] != null) {
	    g.setColor(Color.blue);
	    g.drawString(statusMsg[0], 4, H-10*++msgNr+4);
	    if(statusMsg[1] != null) {
		g.setColor(Color.black);
		g.drawString(statusMsg[1], 4, H-10*++msgNr+4);
		if(statusMsg[2] != null) {
		    g.drawString(statusMsg[2], 4, H-10*++msgNr+4);
		}
	    }
	}
    }

    public void aDrawGrid(Graphics g) {
	g.setColor(getBackground());
	g.fillRect(0, 0, W, H);
	g.setColor(darkGray);
	for(int y=40; y < H; y += 40) {
	    for(int x=40; x < W; x += 40) {
		g.drawLine(x, 0, x, H);
	    }
	    g.drawLine(0, y, W, y);
	}
    }

    public void aDrawLinks(Graphics g) {
	for(int i=0; i < NetNode.nodeCount; i++) {
	    NetNode.nodes[i].drawLinks(g);
	}
	g.setColor(Color.yellow);
	for(int i=0; i<activeLinkCount; i++) {
	    g.drawLine(activeLinks[i][0][0], activeLinks[i][0][1],
		activeLinks[i][1][0], activeLinks[i][1][1]);
	    g.drawLine(activeLinks[i][0][0]-1, activeLinks[i][0][1],
		activeLinks[i][1][0]-1, activeLinks[i][1][1]);
	}
    }

    public void aDrawNodes(Graphics g) {
	g.setFont(font);
	for(int i=0; i < NetNode.nodeCount; i++) {
	    NetNode.nodes[i].drawNode(g);
	}
    }

    /**
     * DST's packet lists the route from SRC up to the last gateway. For [SRC, A] the loop fills
     * segment 0 as SRC-A and ends with k=2, the status shows a count of 1, segment 1 becomes A-DST
     * and activeLinkCount is 2.
     */
    public void showShortestPath() {
	NetNode dst = NetNode.findNode("DST");
	int k=0;
	Graphics g = getGraphics();
	NetNode theNode;

	if(pathShown) return;
	pathShown = true;

	activeLinkCount = 0;

	if(dst.packet.nodeCount < 1) {
	    status("[BUG] MINGI ILGELT VASTIK BUG ON V6RGUS!");
	    return;
	}
	g.setColor(Color.yellow);
	NetNode lastNode = dst.packet.nodes[0];
	String msg = "Lyhim tee: SRC -> ";
	for(k=1; k < dst.packet.nodeCount; k++) {
	    theNode = dst.packet.nodes[k];
	    msg = msg + theNode.getName() + " -> ";
	    activeLinks[k-1][0][0] = lastNode.getRealX();
	    activeLinks[k-1][0][1] = lastNode.getRealY();
	    activeLinks[k-1][1][0] = theNode.getRealX();
	    activeLinks[k-1][1][1] = theNode.getRealY();
	    lastNode = dst.packet.nodes[k];
	}

	msg = msg + " DST  (" + (k-1);
	if(k-1 > 1) {
	    msg += " hypet)";
	} else {
	    msg += " hype)";
	}
	status(msg);
	activeLinks[k-1][0][0] = lastNode.getRealX();
	activeLinks[k-1][0][1] = lastNode.getRealY();
	activeLinks[k-1][1][0] = dst.getRealX();
	activeLinks[k-1][1][1] = dst.getRealY();
	activeLinkCount = k;

	// packet stats
 	msg = "Saadeti vahemalt " + packets + " paketti, neist kasulikke oli "
	    + k + " ja kasutuid";
	if(packets-k > 0) {
	    msg += " v2hemalt " + (packets-k);
	} else {
	    msg += " 0";
	}
	status(msg);
	paint(g);
    }

    /**
     * Keeps three lines: the new message, prefixed with a running id, goes into slot 0, older ones
     * shift down and the oldest drops off; null is ignored. It repaints at once through avObj.
     */
    public static void status(String msg) {
	if(msg == null) {
	    return;
	} else if(statusMsg[0] != null) {
	    if(statusMsg[1] != null) {
		statusMsg[2] = statusMsg[1];
	    }
	    statusMsg[1] = statusMsg[0];
	}
	statusMsg[0] = "(" + statusId + ") " + msg;
	statusId++;
	avObj.paint(avObj.getGraphics());
    }

    public void progress(String msg) {
	// empty; responsible for nodes' text messages
    }

    public boolean action(Event evt, Object arg) {
	if(evt.target == restartBtn) {
	    doRestart();
	} else if(evt.target == nextBtn) {
	    doNext();
	} else if(evt.target == initBtn) {
	    doInit();
	} else {
	    return false;
	}
	return true;
    }

    public boolean mouseDrag(Event evt, int x, int y) {
	Graphics g = getGraphics();
	if(order_done) return false;
	g.setColor(darkGray);
	g.drawLine(x, y, last_x, last_y);
	last_x = x;
	last_y = y;
	return true;
    }

    /**
     * Rounds each coordinate to the nearest grid point: x=75 gives 75/40=1, and 75%40=35 exceeds
     * 20, so column 2. An empty point gets a new gateway; an existing node becomes the pending
     * link start.
     */
    public boolean mouseDown(Event evt, int x, int y) {
	Graphics g = getGraphics();
	if(order_done) return false;
	last_x = x;
	last_y = y;
	x /= 40;
	y /= 40;

	// we'll add .5 if necessary!
	if(last_x%40 > 20) x++;
	if(last_y%40 > 20) y++;

	NetNode theNode = NetNode.findNode(x, y);
	if(theNode == null) {
	    // add new node
	    NetNode.addNode(
		new NetNode(NetNode.NetNodeId++, NetNode.GW, x, y));
	    tmpNode = null;
	    paint(g);
	} else if(tmpNode == null) {
	    // start connection here
	    tmpNode = theNode;
	}
	return true;
    }

    /**
     * A link is made only when press and release both land on nodes; tmpNode is cleared in every
     * case, and the repaint erases the drag trail.
     */
    public boolean mouseUp(Event evt, int x, int y) {
	Graphics g = getGraphics();
	if(order_done) return false;
	last_x = x;
	last_y = y;
	x /= 40;
	y /= 40;

	// snap to grid
	if(last_x%40 > 20) x++;
	if(last_y%40 > 20) y++;

	NetNode theNode = NetNode.findNode(x, y);
	if(theNode == null || tmpNode == null) {
	    tmpNode = null;
	    paint(g);
	    return false;
	}

	if(NetNode.connectNodes(tmpNode, theNode)) {
	    status("Connected node " + tmpNode.getName() + " with " + theNode.getName());
	}
	tmpNode = null;
	paint(g);
	return true;
    }

    public void doRestart() {
	NetNode.clean();
	NetNode.init(this);
	for(int i=0; i<3; i++) statusMsg[i] = null;
	statusId = 0;
	tmpNode = null;
	fpos = 0;
	last_y = 0;
	last_x = 0;
	theEnd = false;
	theEndError = false;
	order_done = false;
	activeLinkCount = 0;
	thePacket = null;
	packets = 0;
	pathShown = false;
	paint(getGraphics());
	status("[restarted]");
    }

    /**
     * Walks the hop groups in order and returns after the first node whose startFlood sends
     * something, so each click shows one step; nodes that send nothing are passed over in the same
     * call. DST's turn sets theEnd and the path is shown, while running out of groups first marks
     * the run as failed.
     */
    public void doNext() {
	if(!order_done) return;
	Graphics g = getGraphics();

	while(!theEnd) {
	    if(hopNodePtr[hopPtr] >= hopNodeCount[hopPtr]) {
		hopPtr++;
	    }
	    if(hopPtr >= hopCount) {
		status("V6rk on vigane.. SRC pole DST'ga yhendatud!");
		theEnd = true;
		theEndError = true;
		return;
	    }

	    paint(g);
	    NetNode theNode = hopNodes[hopPtr][hopNodePtr[hopPtr]];
	    if(theNode.startFlood(g, theNode.packet)) {
		hopNodePtr[hopPtr]++;
		return;
	    } else {
		hopNodePtr[hopPtr]++;
	    }
	}
	if(!theEndError) {
	    showShortestPath();
	}
    }

    public void doInit() {
	if(order_done) return;
	travelOrder();
	order_done = true;

	for(int i=0; i < hopCount; i++) {
	    hopNodePtr[i] = 0;
	}
	hopPtr = 0;
	NetNode theNode = NetNode.findNode("SRC");
	status("Created packet for SRC");
	theNode.packet = new Packet(this);
    }

    /**
     * SRC gets 0 and its neighbours 1, then order() spreads larger values. Nodes are then bucketed
     * by hop value 0, 1, 2 and so on, stopping at the first empty value; nodes left at -1 fall in
     * no bucket. SRC 0, A 1, B 2 gives three groups and hopCount 3.
     */
    public void travelOrder() {
	NetNode n = NetNode.findNode("SRC");
	n.hops = 0;
	for(int i=0; i<n.linkCount; i++) {
	    n.links[i].hops = 1;
	}
	for(int i=0; i<n.linkCount; i++) {
	    order(n.links[i], 2);
	}

	// kinda re-init..
	fpos = 0;
	hopCount = 0;
	hopPtr = 0;
	hopNodes = new NetNode[maxNodes+1][maxNodes+1];
	hopNodeCount = new int[maxNodes+1];
	hopNodePtr = new int[maxNodes+1];

	while(true) {
	    System.out.print("maxNodes = " + maxNodes + " hopCount = " + hopCount + "\n");
	    hopNodeCount[hopCount] = 0;
	    int l = 0;
	    for(int i=0; i < NetNode.nodeCount; i++) {
		NetNode node = NetNode.nodes[i];
		if(node.hops == hopCount) {
		    hopNodes[hopCount][l++] = node;
		    progress(node.getName() + " hops: " + node.hops);
		}
	    }
	    hopNodeCount[hopCount] = l;
	    if(l == 0) {
		status("travelOrder() done. max hops = " + hopCount);
		break;
	    } else {
		hopCount++;
	    }
	}
	fpos = 0;
	activeLinkCount = 0;
    }

    /**
     * Each neighbour with no hop value or a larger one takes val and is then expanded with val+1,
     * so a shorter route found later overwrites and re-propagates; neighbours at val or less stop
     * the recursion.
     */
    public void order(NetNode n, int val) {
	NetNode[] changed = new NetNode[maxNodes];
	int j=0;
	for(int i=0; i<n.linkCount; i++) {
	    if(n.links[i].hops < 0 || n.links[i].hops > val) {
		n.links[i].hops = val;
		changed[j++] = n.links[i];
	    }
	}
	for(int i=0; i<j; i++) {
	    order(changed[i], val+1);
	}
    }

    public Button restartBtn;
    public Button initBtn;
    public Button nextBtn;
    public NetNode tmpNode;
    public static String[] statusMsg;
    public static int statusId;
    public int last_x;
    public int last_y;
    public static Font font;
    public static Font smFont;
    public static Color gray;
    public static Color darkGray;

    public static Av avObj;
    public static int W;
    public static int H;
    public static int maxNodes;

    public boolean theEnd;
    /**
     * True from Init until Restart; mouse editing is ignored and Next works only while it is set.
     */
    public boolean order_done;
    public boolean theEndError;
    public boolean pathShown;

    // nodes grouped by their hop count from SRC
    public NetNode[][] hopNodes;
    public int[] hopNodeCount;
    public int[] hopNodePtr;

    public int hopCount;
    public int hopPtr;

    public static int fpos;
    public Packet thePacket;
    public int packets;
    public int[][][] activeLinks;	// actually a 4-vector
    public int activeLinkCount;
}
