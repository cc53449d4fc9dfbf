import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/*
 * Writes the race track files track0.track .. track2.track in the
 * "AJTrackBin_v01" layout read by RaceTrack.readTrackFile and, when a second
 * argument is given, the description of the placeholder files
 * track0.m3g .. track4.m3g.
 *
 *   java src/main/tracks/WriteTracks.java OUTDIR [DESCRIPTION_FILE]
 *
 * Each loop is made of straights and arcs, driven in increasing point order.
 * Only its first half is given: the second half is the same pieces again,
 * which turns the car by another 180 degrees and brings it back to the start,
 * so the loop always closes. All right turns make it run clockwise (x right,
 * y up); the inner edge (type 1) is on the right, the outer (type 2) on the
 * left.
 */
public class WriteTracks {

    /**
     * RIGHT lowers the heading (clockwise) and LEFT raises it. The same sign gives the arrow
     * direction.
     */
    static final int STRAIGHT = 0;
    static final int RIGHT = 1;
    static final int LEFT = -1;

    // Half loops, one row per piece: {kind, length (straight) or radius (arc), angle of the arc in degrees}
    static final double[][][] HALVES = {
        // track0.track: a rectangle with a wide and a sharp corner
        { { STRAIGHT, 66, 0 }, { RIGHT, 18, 90 }, { STRAIGHT, 30, 0 }, { RIGHT, 9, 90 }, { STRAIGHT, 10, 0 } },
        // track1.track: hairpins at both ends, the long sides bent in by a left curve
        { { STRAIGHT, 16, 0 }, { RIGHT, 9, 180 }, { STRAIGHT, 20, 0 }, { RIGHT, 12, 25 }, { STRAIGHT, 4, 0 }, { LEFT, 12, 50 },
          { STRAIGHT, 4, 0 }, { RIGHT, 12, 25 }, { STRAIGHT, 11, 0 } },
        // track2.track: six corners of 60 degrees
        { { STRAIGHT, 12, 0 }, { RIGHT, 8, 60 }, { STRAIGHT, 6, 0 }, { RIGHT, 20, 60 }, { STRAIGHT, 70, 0 }, { RIGHT, 12, 60 }, { STRAIGHT, 19.1, 0 } },
    };

    // Lap length of each file: a third of RaceTrack.raceLengths (three laps a race)
    static final double[] LAP_LENGTHS = { 934.0163 / 3, 625.04517 / 3, 893.01154 / 3 };

    // Wanted distance between two centre points
    static final double[] STEPS = { 2.3, 2.3, 2.2 };

    // Tracks 0..4: file used, start point (RaceTrack.startPoints), grid taken from the .m3g
    static final int[] TRACK_FILES = { 0, 1, 2, 0, 2 };
    static final int[] TRACK_STARTS = { 21, 23, 111, 0, 95 };
    static final boolean[] GRID_IN_SCENE = { false, false, false, true, true };

    /**
     * Matches the 0.65 that RaceTrack.smoothBoundaries keeps from the centre.
     */
    static final double HALF_WIDTH = 0.65;
    static final int SECTIONS = 8;
    static final double SECTION_MARGIN = 1.5;

    // Speed limits as stored (x 1/360 when read): top speed 0.6027778 * 360
    static final double TOP_SPEED = 217.0;
    /**
     * Arcs of at least this radius keep TOP_SPEED.
     */
    static final double FULL_SPEED_RADIUS = 25.0;
    /**
     * Speed regained per unit of distance away from a slower point.
     */
    static final double BRAKING = 8.0;

    // Curve arrows: shown from this far before a curve to this far into it; sharp below this radius
    static final double ARROW_LEAD = 22.0;
    static final double ARROW_INTO = 3.0;
    static final double SHARP_RADIUS = 11.0;

    // Opponents' places behind the start: distance back, offset to the left
    static final double[][] GRID_OFFSETS = { { 0.7, 0.3 }, { 1.1, -0.3 }, { 1.5, 0.3 }, { 0.0, 0.0 } };

    // One loop, as sampled
    int count;
    double[] cx, cy, tx, ty, radius, side, along;
    double length;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java WriteTracks.java OUTDIR [DESCRIPTION_FILE]");
            System.exit(1);
        }
        new File(args[0]).mkdirs();
        WriteTracks[] loops = new WriteTracks[HALVES.length];
        for (int f = 0; f < HALVES.length; f++) {
            loops[f] = new WriteTracks(HALVES[f], LAP_LENGTHS[f], STEPS[f]);
        }
        for (int f = 0; f < loops.length; f++) {
            // The grid is written for the last level using the file without scene grid nodes. Each
            // file has such a level, so start never stays -1.
            int start = -1;
            for (int t = 0; t < TRACK_FILES.length; t++) {
                if (TRACK_FILES[t] == f && !GRID_IN_SCENE[t]) {
                    start = TRACK_STARTS[t];
                }
            }
            loops[f].write(args[0] + "/track" + f + ".track", start);
            System.out.println("track" + f + ".track: " + loops[f].count + " points, lap " + (float) loops[f].length);
        }
        if (args.length > 1) {
            PrintWriter out = new PrintWriter(new FileWriter(args[1]));
            out.println("# The track placeholders track0..4.m3g; written by WriteTracks.java, see there.");
            out.println("# Trozo01.. are the sections of the .track file; grid1..4 (millimetres) replace its grid.");
            for (int t = 0; t < TRACK_FILES.length; t++) {
                loops[TRACK_FILES[t]].describe(out, t, GRID_IN_SCENE[t] ? TRACK_STARTS[t] : -1);
            }
            out.close();
        }
    }

    /**
     * A half must turn right by a net 180 degrees, e.g. track1: 180 + 25 - 50 + 25.
     */
    WriteTracks(double[][] half, double lapLength, double step) {
        // Scale the pieces to the lap length
        double nominal = 0;
        for (int p = 0; p < half.length; p++) {
            nominal += 2 * pieceLength(half[p], 1);
        }
        // Example, track0: half = 66 + 30 + 10 + 18·π/2 + 9·π/2 = 148.41, so nominal is 296.82.
        // With a lap of 311.34, the scale is about 1.049.
        double scale = lapLength / nominal;

        count = 0;
        for (int h = 0; h < 2; h++) {
            for (int p = 0; p < half.length; p++) {
                // A piece's points sit at k/n of it for k = 0..n-1. The piece's end point is the
                // next piece's first point.
                count += pieceSteps(half[p], scale, step);
            }
        }
        cx = new double[count];
        cy = new double[count];
        tx = new double[count];
        ty = new double[count];
        radius = new double[count];
        side = new double[count];
        along = new double[count];

        double x = 0, y = 0, heading = 0;
        int i = 0;
        for (int h = 0; h < 2; h++) {
            for (int p = 0; p < half.length; p++) {
                double[] piece = half[p];
                int n = pieceSteps(piece, scale, step);
                double r = piece[1] * scale;
                for (int k = 0; k < n; k++) {
                    double a;
                    if (piece[0] == STRAIGHT) {
                        double d = r * k / n;
                        a = Math.toRadians(heading);
                        cx[i] = x + d * Math.cos(a);
                        cy[i] = y + d * Math.sin(a);
                    } else {
                        // Arc about a centre on the side of the turn
                        double turn = piece[0] * piece[2] * k / n;
                        double h0 = Math.toRadians(heading);
                        a = Math.toRadians(heading - turn);
                        // For RIGHT the centre lies to the right of the heading; piece[0] moves it
                        // to the left for LEFT.
                        cx[i] = x + piece[0] * r * (Math.sin(h0) - Math.sin(a));
                        cy[i] = y + piece[0] * r * (-Math.cos(h0) + Math.cos(a));
                        radius[i] = r;
                        side[i] = piece[0];
                    }
                    tx[i] = Math.cos(a);
                    ty[i] = Math.sin(a);
                    i++;
                }
                // Move to the end of the piece
                double h0 = Math.toRadians(heading);
                if (piece[0] == STRAIGHT) {
                    x += r * Math.cos(h0);
                    y += r * Math.sin(h0);
                } else {
                    double a = Math.toRadians(heading - piece[0] * piece[2]);
                    x += piece[0] * r * (Math.sin(h0) - Math.sin(a));
                    y += piece[0] * r * (-Math.cos(h0) + Math.cos(a));
                    heading -= piece[0] * piece[2];
                }
            }
        }
        // After both halves the heading must be -360 and the position back at 0,0.
        if (Math.abs(x) > 1e-6 || Math.abs(y) > 1e-6 || Math.abs(heading + 360) > 1e-6) {
            throw new IllegalStateException("loop does not close: " + x + "," + y + " heading " + heading);
        }

        // Fit the lap length measured along the point chords and centre the loop
        double chords = 0;
        for (i = 0; i < count; i++) {
            chords += segment(i);
        }
        // Chords are shorter than the arcs they cut. Scaling again makes the chord lap equal
        // lapLength, and the radii scale with it.
        double fit = lapLength / chords;
        double minX = 1e9, maxX = -1e9, minY = 1e9, maxY = -1e9;
        for (i = 0; i < count; i++) {
            cx[i] *= fit;
            cy[i] *= fit;
            radius[i] *= fit;
            minX = Math.min(minX, cx[i]);
            maxX = Math.max(maxX, cx[i]);
            minY = Math.min(minY, cy[i]);
            maxY = Math.max(maxY, cy[i]);
        }
        for (i = 0; i < count; i++) {
            // Centres the bounding box on the origin.
            cx[i] -= (minX + maxX) / 2;
            cy[i] -= (minY + maxY) / 2;
        }
        length = 0;
        for (i = 0; i < count; i++) {
            // along[i] is the chord distance from point 0 to point i, and length ends as the whole
            // lap.
            along[i] = length;
            length += segment(i);
        }
    }

    // Length of the chord from point i to the next
    double segment(int i) {
        int j = (i + 1) % count;
        return Math.sqrt((cx[j] - cx[i]) * (cx[j] - cx[i]) + (cy[j] - cy[i]) * (cy[j] - cy[i]));
    }

    static double pieceLength(double[] piece, double scale) {
        if (piece[0] == STRAIGHT) {
            return piece[1] * scale;
        }
        return piece[1] * scale * Math.toRadians(piece[2]);
    }

    static int pieceSteps(double[] piece, double scale, double step) {
        // At least one point per piece: 66 · 1.049 / 2.3 ≈ 30.1 gives 30.
        return Math.max(1, (int) Math.round(pieceLength(piece, scale) / step));
    }

    // Edge points: type 1 (inner) on the right of the driving direction, type 2 (outer) on the left
    double edgeX(int type, int i) {
        // Offsets along the right normal (ty, -tx) for type 1 and the left one for type 2.
        return cx[i] + (type == 1 ? 1 : -1) * HALF_WIDTH * ty[i];
    }

    double edgeY(int type, int i) {
        return cy[i] - (type == 1 ? 1 : -1) * HALF_WIDTH * tx[i];
    }

    double[] speedLimits() {
        double[] limits = new double[count];
        for (int i = 0; i < count; i++) {
            limits[i] = TOP_SPEED;
            if (radius[i] > 0 && radius[i] < FULL_SPEED_RADIUS) {
                // Radius 6.25 gives 217 · sqrt(0.25) = 108.5.
                limits[i] = TOP_SPEED * Math.sqrt(radius[i] / FULL_SPEED_RADIUS);
            }
        }
        // Slow down before the curves; twice round so the start of the loop is done too
        for (int pass = 0; pass < 2; pass++) {
            // One backward sweep cannot carry a slow point near point 0 round to the end of the
            // loop; the second pass does.
            for (int i = count - 1; i >= 0; i--) {
                int j = (i + 1) % count;
                // A limit of 100 at the next point, 2.3 away, allows at most 118.4 here.
                limits[i] = Math.min(limits[i], limits[j] + segment(i) * BRAKING);
            }
        }
        for (int i = 0; i < count; i++) {
            // Rounded to whole numbers; RaceTrack divides by 360 on reading.
            limits[i] = Math.round(limits[i]);
        }
        return limits;
    }

    // Rows {start, direction, length}, one a curve: from a little before it (but not before the
    // previous curve is done) to a little into it
    int[][] arrows() {
        int[][] rows = new int[50][3];
        int n = 0;
        double previousEnd = 0;
        for (int i = 0; i < count; i++) {
            int previous = (i + count - 1) % count;
            // Rows start only at a curve's first point, after a straight or a turn the other way.
            if (radius[i] == 0 || (radius[previous] != 0 && side[previous] == side[i])) {
                continue;
            }
            // Follow the curve to its end
            double turn = 0;
            double tightest = radius[i];
            int k = i;
            while (radius[k] != 0 && side[k] == side[i]) {
                // Turn in radians, summed as chord length over radius.
                turn += segment(k) / radius[k];
                tightest = Math.min(tightest, radius[k]);
                k = (k + 1) % count;
            }
            // The start never reaches back into the previous curve.
            double from = Math.max(along[i] - ARROW_LEAD, previousEnd);
            double to = along[i] + ARROW_INTO;
            // A curve ending at point 0 ends at the full lap.
            previousEnd = k == 0 ? length : along[k];
            // Rows shorter than 5 units are dropped, as are curves beyond the 50 rows the file
            // holds.
            if (to - from < 5 || n == rows.length) {
                continue;
            }
            // Size 2 marks a curve tighter than SHARP_RADIUS that turns more than 45 degrees. The
            // direction is therefore ±1 or ±2.
            int size = tightest < SHARP_RADIUS && Math.toDegrees(turn) > 45 ? 2 : 1;
            rows[n][0] = (int) Math.round(from);
            rows[n][1] = (int) side[i] * size;
            rows[n][2] = (int) Math.round(to) - rows[n][0];
            n++;
        }
        int[][] used = new int[n][];
        System.arraycopy(rows, 0, used, 0, n);
        return used;
    }

    // Axis-aligned boxes {minX, minY, maxX, maxY}, each over an equal run of points and the first point of the next
    double[][] sections() {
        double[][] boxes = new double[SECTIONS][4];
        for (int s = 0; s < SECTIONS; s++) {
            double[] box = boxes[s];
            box[0] = box[1] = 1e9;
            box[2] = box[3] = -1e9;
            // With 135 points, section 0 covers points 0..16 and section 7 covers points 118..135,
            // where 135 wraps to point 0.
            int from = s * count / SECTIONS;
            int to = (s + 1) * count / SECTIONS;
            for (int k = from; k <= to; k++) {
                int i = k % count;
                for (int type = 1; type <= 2; type++) {
                    box[0] = Math.min(box[0], edgeX(type, i));
                    box[1] = Math.min(box[1], edgeY(type, i));
                    box[2] = Math.max(box[2], edgeX(type, i));
                    box[3] = Math.max(box[3], edgeY(type, i));
                }
            }
            // Neighbouring boxes overlap, since each takes the next section's first point and this
            // margin.
            box[0] -= SECTION_MARGIN;
            box[1] -= SECTION_MARGIN;
            box[2] += SECTION_MARGIN;
            box[3] += SECTION_MARGIN;
        }
        return boxes;
    }

    // Grid place g (3 = player) for a race starting at point start: {x, y, z, angle}. The angle is
    // the car's own (PlayerCar.angle): degrees about z, 0 facing +y, along the centre line into start.
    double[] grid(int start, int g) {
        // Place 3 (the player) has no offset and stands on the start point itself.
        double back = GRID_OFFSETS[g][0];
        int i = start;
        // Walk back along the centre line
        while (true) {
            int previous = (i + count - 1) % count;
            double segment = segment(previous);
            double dx = (cx[i] - cx[previous]) / segment;
            double dy = (cy[i] - cy[previous]) / segment;
            if (back <= segment) {
                // (-dy, dx) is the left normal of the step.
                double x = cx[i] - back * dx - GRID_OFFSETS[g][1] * dy;
                double y = cy[i] - back * dy + GRID_OFFSETS[g][1] * dx;
                // Subtracting 90 puts +y at 0 and +x at -90; the result is then folded into
                // -180..180.
                double angle = Math.toDegrees(Math.atan2(dy, dx)) - 90;
                if (angle <= -180) {
                    angle += 360;
                }
                return new double[] { x, y, 0, angle };
            }
            back -= segment;
            i = previous;
        }
    }

    /**
     * The order must match RaceTrack.readTrackFile. DataOutputStream writes big-endian, as
     * DataInputStream reads it.
     */
    void write(String fileName, int start) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName));
        out.writeBytes("AJTrackBin_v01");
        out.writeInt(count);
        for (int g = 0; g < 4; g++) {
            double[] place = grid(start, g);
            for (int c = 0; c < 3; c++) {
                out.writeFloat((float) place[c]);
            }
        }
        for (int k = 0; k < 6 * 3; k++) {
            // Unused triples that RaceTrack reads and drops.
            out.writeFloat(0);
        }
        for (int g = 0; g < 4; g++) {
            out.writeFloat((float) grid(start, g)[3]);
        }
        for (int k = 0; k < 6; k++) {
            out.writeFloat(0);
        }
        for (int i = 0; i < count; i++) {
            out.writeFloat((float) cx[i]);
            out.writeFloat((float) cy[i]);
        }
        for (int type = 1; type <= 2; type++) {
            for (int i = 0; i < count; i++) {
                out.writeFloat((float) edgeX(type, i));
                out.writeFloat((float) edgeY(type, i));
            }
        }
        double[][] boxes = sections();
        // All minimum corners come first, then all maximum corners, read as lineStarts and
        // lineEnds.
        out.writeInt(boxes.length);
        for (int s = 0; s < boxes.length; s++) {
            out.writeFloat((float) boxes[s][0]);
            out.writeFloat((float) boxes[s][1]);
        }
        for (int s = 0; s < boxes.length; s++) {
            out.writeFloat((float) boxes[s][2]);
            out.writeFloat((float) boxes[s][3]);
        }
        int[][] rows = arrows();
        out.writeInt(rows.length);
        // Always 50 rows, zero-padded after the real count.
        for (int r = 0; r < 50; r++) {
            for (int c = 0; c < 3; c++) {
                out.writeInt(r < rows.length ? rows[r][c] : 0);
            }
        }
        double[] limits = speedLimits();
        for (int i = 0; i < count; i++) {
            out.writeFloat((float) limits[i]);
        }
        for (int k = 0; k < 4; k++) {
            out.writeFloat(0);
        }
        out.close();
    }

    // The placeholder scene of a track; grid nodes (millimetres) when start >= 0
    void describe(PrintWriter out, int track, int start) {
        // The group id is the one RaceTrack.loadPieces looks up. Grid positions are in millimetres
        // (×1000) and angles are rounded to 0.1 degree.
        out.println("file track" + track + ".m3g");
        out.println("group");
        out.println("  group id=857399069");
        for (int s = 1; s <= SECTIONS; s++) {
            out.println("    group name=Trozo" + (s < 10 ? "0" : "") + s);
            out.println("      group name=Lap1");
            out.println("      group name=Lap2");
        }
        out.println("  group name=salida");
        out.println("  group name=meta");
        if (start >= 0) {
            for (int g = 0; g < 4; g++) {
                double[] place = grid(start, g);
                out.println("  group name=grid" + (g + 1) + " t=" + Math.round(place[0] * 1000) + "," + Math.round(place[1] * 1000) + ",0 r=" + Math.round(place[3] * 10) / 10.0);
            }
        }
    }
}
