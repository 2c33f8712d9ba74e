/*
 * Tests that build an Av through start, which gives it a stub answering only the maxnodes
 * parameter, sizes it to 640x400 inside a Frame, makes the frame displayable and then calls init.
 * Clicks and drags become mouseDown/mouseUp pairs, and button presses become ACTION_EVENT events.
 * Each test then checks the static Av.statusMsg lines and NetNode's static counts and lookups. The
 * @After method disposes the frame that start stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.net.URL;
import org.junit.After;
import org.junit.Test;

/** Drives the applet as its host does: a 640x400 Av in a displayable Frame */
public class AvTest {
    Frame frame;

    Av start(final String maxnodes) {
	Av av = new Av();
	av.setStub(new AppletStub() {
	    public boolean isActive() { return true; }
	    public URL getDocumentBase() { return null; }
	    public URL getCodeBase() { return null; }
	    public String getParameter(String name) {
		// Any other parameter name yields null, so each test sets only the maxnodes value.
		return name.equals("maxnodes") ? maxnodes : null;
	    }
	    public AppletContext getAppletContext() { return null; }
	    public void appletResize(int width, int height) { }
	});
	frame = new Frame();
	frame.add(av);
	av.setBounds(0, 0, 640, 400);
	frame.addNotify();
	av.init();
	return av;
    }

    @After
    public void stop() {
	// Relies on every test having called start, which is what sets frame.
	frame.dispose();
    }

    static void drag(Av av, int x1, int y1, int x2, int y2) {
	// The Event argument is null; differing down and up points make a drag, and equal ones make a
	// click.
	av.mouseDown(null, x1, y1);
	av.mouseUp(null, x2, y2);
    }

    static void click(Av av, int x, int y) {
	drag(av, x, y, x, y);
    }

    static void press(Av av, Button button) {
	av.action(new Event(button, Event.ACTION_EVENT, button.getLabel()), button.getLabel());
    }

    /** the status line n (0 is the newest) without its "(N) " */
    static String status(int n) {
	// Drops the prefix: for "(0) [restarted]", indexOf(") ") is 2, so the substring starts at 4
	// and gives "[restarted]".
	return Av.statusMsg[n].substring(Av.statusMsg[n].indexOf(") ") + 2);
    }

    @Test
    public void clickAddsGatewayAtNearestGridPoint() {
	Av av = start("12");
	click(av, 195, 118);
	assertEquals(3, NetNode.nodeCount);
	// Both 195,118 here and 200,120 in other tests resolve to grid point 5,3.
	assertEquals("GW1", NetNode.findNode(5, 3).getName());
    }

    @Test
    public void dragLinksNodesBothWaysOnce() {
	Av av = start("12");
	click(av, 200, 120);
	drag(av, 40, 200, 200, 120);
	assertEquals("Connected node SRC with GW1", status(0));
	drag(av, 200, 120, 40, 200);
	assertEquals("Node SRC already connected with GW1", status(0));
	drag(av, 200, 120, 205, 125);
	assertEquals("Can't connect node GW1 with itself", status(0));
	// A count of 1 on each end shows that neither the reversed drag nor the self-drag added a
	// link.
	assertEquals(1, NetNode.findNode("SRC").linkCount);
	assertEquals(1, NetNode.findNode("GW1").linkCount);
	click(av, 200, 280);
	drag(av, 200, 120, 320, 120);
	drag(av, 40, 200, 200, 280);
	assertEquals("Connected node SRC with GW2", status(0));
    }

    @Test
    public void floodFindsShortestPath() {
	Av av = start("12");
	click(av, 200, 120);
	click(av, 200, 280);
	click(av, 400, 200);
	drag(av, 40, 200, 200, 120);
	drag(av, 40, 200, 200, 280);
	drag(av, 200, 120, 400, 200);
	drag(av, 200, 280, 400, 200);
	drag(av, 400, 200, 600, 200);
	press(av, av.nextBtn);
	press(av, av.initBtn);
	for(int i=0; i<4; i++) press(av, av.nextBtn);
	assertEquals("[aeg = 2] GW3 floodib: { DST }, GW3 ise sai paketi GW1 poolt", status(0));
	press(av, av.nextBtn);
	// Index 1 reads the line just before the newest one.
	assertEquals("Lyhim tee: SRC -> GW1 -> GW3 ->  DST  (2 hypet)", status(1));
	assertEquals("Saadeti vahemalt 5 paketti, neist kasulikke oli 3 ja kasutuid v2hemalt 2", status(0));
	assertEquals(3, av.activeLinkCount);
    }

    @Test
    public void floodReportsUnreachableDst() {
	Av av = start("12");
	click(av, 200, 120);
	drag(av, 40, 200, 200, 120);
	press(av, av.initBtn);
	press(av, av.nextBtn);
	press(av, av.nextBtn);
	assertEquals("V6rk on vigane.. SRC pole DST'ga yhendatud!", status(0));
    }

    @Test
    public void restartClearsGrid() {
	Av av = start("12");
	click(av, 200, 120);
	drag(av, 40, 200, 200, 120);
	press(av, av.initBtn);
	press(av, av.restartBtn);
	press(av, av.nextBtn);
	// Reads the raw line with its "(0) " prefix; the null at index 1 shows the older lines were
	// cleared.
	assertEquals("(0) [restarted]", Av.statusMsg[0]);
	assertNull(Av.statusMsg[1]);
	assertEquals(2, NetNode.nodeCount);
	assertEquals(0, NetNode.findNode("SRC").linkCount);
	click(av, 200, 120);
	assertEquals("GW1", NetNode.findNode(5, 3).getName());
    }

    @Test
    public void maxnodesBoundsNodeCount() {
	Av av = start("3");
	click(av, 200, 120);
	click(av, 200, 280);
	assertEquals("Max (3) nodes already created", status(0));
	// With maxnodes 3, the first click makes the third node, so the second click is refused.
	assertNull(NetNode.findNode(5, 7));
    }
}
