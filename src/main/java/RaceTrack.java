/*
 * Loads a track's 3D scene and a binary description of its path, then derives per-point lane
 * vectors, headings, segment lengths and running distances used to place objects along the course.
 * loadTrack must run first: it fetches the scene group, reads the data file (which also pulls grid
 * nodes and numbered pieces from that group) and attaches the group to the world. While racing,
 * advanceForward, retreatBackward and resetPosition track which section rectangle holds a position
 * and toggle piece rendering so only pieces near it are drawn. Static tables indexed by
 * GameConfig.selectedLevel supply per-level settings, and release drops all loaded data.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public class RaceTrack {

  private Group		   trackGroup;
  /**
   * Threshold used by sideOf; loadTrack sets it to 0.5.
   */
  private float       edgeLimit;
  /**
   * Number of path points; each point array below holds two floats per point, x then y.
   */
  public  int         pointCount;

  private float[]        centerPoints;
  private float[]        outerPoints;
  private float[]        innerPoints;

  /**
   * First read from the file to size the section rectangles, then replaced in loadPieces by the
   * scene's piece count; the two must agree, because rectangles are looked up by piece index.
   */
  private int            sectionCount;
  private Node[]         pieces;
  /**
   * Lap1 nodes fill the first sectionCount entries and Lap2 nodes the second; stays null when
   * GameConfig.noLapNodes is set.
   */
  private Node[]         lapNodes;

  private Node           finishNode;
  private Node           startNode;

  /**
   * One axis-aligned rectangle per section: lineStarts holds the lower corner and lineEnds the
   * upper one, as containsPoint requires.
   */
  private float[][]      lineStarts;
  private float[][]      lineEnds;
  private float[][]      gridPositions = new float[4][3];
  private float[]        gridAngles = new float[4];
  /**
   * Index of the piece holding the tracked position; advanceForward and retreatBackward keep the
   * visible pieces around it.
   */
  private int            currentPiece;

  /**
   * The file always supplies 50 rows of three ints here; curveArrowCount is read separately just
   * before them.
   */
  public  int[][]        curveArrows = new int[50][3];
  public  int            curveArrowCount;
  public  float[]        speedLimits;

  private float[]        laneVectors;
  public  float[]        laneNormals;
  private float[]        leftHeadings;
  private float[]        rightHeadings;
  public  float[]        centerHeadings;
  /**
   * segmentLengths[i] is the distance from point i to point i+1, with the last wrapping to point
   * 0; cumulativeLengths[i] is the sum up to and including segment i.
   */
  private float[]        segmentLengths;
  private float[]        cumulativeLengths;
  public  float          totalLength;
  /**
   * dirX and dirY hold each segment's unit direction, and angles holds its heading in degrees.
   */
  public  float[]        dirX;
  public  float[]        dirY;
  public  float[]        angles;
  public  float[]        headingDeltas;

  /**
   * Every per-level table below has five entries, indexed by level 0 to 4; levels 3 and 4 load
   * their own scene but reuse the data files of levels 0 and 2.
   */
  public static final int[] trackFileIndices = { 0, 1, 2, 0, 2 };
  private static final int[] startPoints = { 21, 23, 111, 0, 95 };
  public static final float[] raceLengths = { 934.0163F, 625.04517F, 893.01154F, 0.0F, 0.0F };
  public static final int[] trackTypes = { 0, 1, 1, 2, 2 };
  private static final int[] backgroundColors = { 7566195, 4672798, 8092482, 7041866, 7041866 };
  private static final int[] backgroundCropHeights = { 160, 160, 160, 324, 324 };
  private static final int[] backgroundCropYs = { 0, 0, 0, 0, 0 };
  private static final float[] startOffsets = { 0.3F, 0.3F, 0.3F, 0.3F, -0.2F };
  private static final float[] startSpacings = { 0.4F, 0.4F, 0.4F, 0.4F, 0.5F };
  private static final float[] startSideOffsets = { 0.3F, 0.3F, 0.3F, 0.3F, 0.3F };
  private static final String[] backgroundFiles = { "bg1.m3g", "bg1.m3g", "bg1.m3g", "bg4.m3g", "bg4.m3g" };
  /**
   * Three time-limit tables, chosen by GameConfig.selectedCarClass in getTimeLimit.
   */
  private static final int[] timeLimitsClassA = { 164000, 110000, 154000, 192000, 243000 };
  private static final int[] timeLimitsClassB = { 145000, 99000, 135000, 162000, 204000 };
  private static final int[] timeLimitsClassC = { 123000, 100000, 130000, 138000, 185000 };
  /**
   * Cached class used by readTrackFile to open resources.
   */
  public static Class ownerClass;

  public static String getBackgroundFile() {
    return backgroundFiles[GameConfig.selectedLevel];
  }

  public static float getStartOffset() {
    return startOffsets[GameConfig.selectedLevel];
  }

  public static float getStartSpacing() {
    return startSpacings[GameConfig.selectedLevel];
  }

  public static float getStartSideOffset() {
    return startSideOffsets[GameConfig.selectedLevel];
  }

  public static int getStartPoint() {
    return startPoints[GameConfig.selectedLevel];
  }

  public static int getBackgroundCropY() {
    return backgroundCropYs[GameConfig.selectedLevel];
  }

  public static int getBackgroundColor() {
    return backgroundColors[GameConfig.selectedLevel];
  }

  public static int getBackgroundCropHeight() {
    return backgroundCropHeights[GameConfig.selectedLevel];
  }

  /**
   * Class 0 uses table A, 1 uses B and any other value C; the result is scaled by 1.21 and
   * truncated, e.g. class A on level 0 gives 164000 * 1.21 = 198440.
   */
  public static int getTimeLimit() {
    int l;
    if (GameConfig.selectedCarClass == 0) {
      l = timeLimitsClassA[GameConfig.selectedLevel];
    } else if (GameConfig.selectedCarClass == 1) {
      l = timeLimitsClassB[GameConfig.selectedLevel];
    } else {
      l = timeLimitsClassC[GameConfig.selectedLevel];
    }

    return (int) (1.21F * (int)(1.0F * l));
  }

  /**
   * Drops every loaded array and the scene group. This includes gridPositions, gridAngles and
   * curveArrows, which are created with the object and filled in place by readTrackFile, so a
   * released instance cannot load another track.
   */
  public final void release() {
    this.trackGroup = null;
    this.centerPoints = null;
    this.outerPoints = null;
    this.innerPoints = null;
    this.pieces = null;
    this.lineStarts = null;
    this.lineEnds = null;
    this.gridAngles = null;
    this.gridPositions = null;
    this.laneVectors = null;
    this.laneNormals = null;
    this.leftHeadings = null;
    this.rightHeadings = null;
    this.centerHeadings = null;
    this.segmentLengths = null;
    this.cumulativeLengths = null;
    this.startNode = null;
    this.finishNode = null;
    this.dirX = null;
    this.dirY = null;
    this.angles = null;
    this.headingDeltas = null;
    this.curveArrows = null;
    this.curveArrowCount = 0;
    this.speedLimits = null;
  }

  /**
   * Edge 0 reads the center line, 1 the inner boundary and any other value the outer boundary.
   */
  public final float getHeading(int edge, int index) {
    if (edge == 0) {
      return this.centerHeadings[index];
    } else if (edge == 1) {
      return this.leftHeadings[index];
    } else {
      return this.rightHeadings[index];
    }
  }

  /**
   * level selects the scene file directly but selects the data file through trackFileIndices.
   */
  public final void loadTrack(World world, int level) {
    this.trackGroup = (Group)ResourceCache.load("track" + level + ".m3g");
    this.trackGroup.setScale(0.001F, 0.001F, 0.001F);

    // The scene group must already be loaded here, because readTrackFile searches it for grid
    // nodes and pieces.
    try {
      this.readTrackFile("track" + trackFileIndices[level] + ".track");
    } catch (IOException e) {
      ;
    }

    this.trackGroup.removeChild((Node)world.find(236234086));
    this.startNode = SceneUtil.findNode(this.trackGroup, "salida", false);
    this.finishNode = SceneUtil.findNode(this.trackGroup, "meta", false);
    this.edgeLimit = 0.5F;
    (world).addChild(this.trackGroup);
  }

  /**
   * Reads the binary layout in a fixed order: a marker, pointCount, four grid positions, six
   * skipped triples, four grid angles, six skipped floats, then center, inner and outer points,
   * section rectangles, curve arrows, speed limits and four trailing floats. A change to the file
   * format must keep this order.
   */
  private void readTrackFile(String fileName) throws IOException {
    // The class is looked up by name only to reach the resource loader
    DataInputStream dataInputStream = new DataInputStream((ownerClass == null ? (ownerClass = loadClass("RaceTrack")) : ownerClass).getResourceAsStream("/" + fileName));
    SceneUtil.skipUntil(dataInputStream, "AJTrackBin_v01");
    this.pointCount = dataInputStream.readInt();

    int row;
    int col;
    for (row = 0; row < 4; ++row) {
      for (col = 0; col < 3; ++col) {
        this.gridPositions[row][col] = dataInputStream.readFloat();
      }
    }

    for (row = 0; row < 6; ++row) {
      for (col = 0; col < 3; ++col) {
        dataInputStream.readFloat();
      }
    }

    for (row = 0; row < 4; ++row) {
      this.gridAngles[row] = dataInputStream.readFloat();
    }

    for (row = 0; row < 6; ++row) {
      dataInputStream.readFloat();
    }

    // Grid positions taken from the scene are in millimetres
    if (this.loadGridPositions(this.trackGroup)) {
      // Scene values replace those read from the file; the file values stay only when no grid1
      // node exists.
      for (row = 0; row < 4; ++row) {
        for (col = 0; col < 3; ++col) {
          float[] position = this.gridPositions[row];
          position[col] *= 0.001F;
        }
      }
    }

    // row is reused as the array size, two floats per point, so 40 points give 80 floats in each
    // array.
    row = this.pointCount << 1;
    this.centerPoints = new float[row];
    this.innerPoints = new float[row];
    this.outerPoints = new float[row];

    int index;
    for (index = 0; index < row; ++index) {
      this.centerPoints[index] = dataInputStream.readFloat();
    }

    for (index = 0; index < row; ++index) {
      this.innerPoints[index] = dataInputStream.readFloat();
    }

    for (index = 0; index < row; ++index) {
      this.outerPoints[index] = dataInputStream.readFloat();
    }

    this.sectionCount = dataInputStream.readInt();
    this.lineStarts = new float[this.sectionCount][2];
    this.lineEnds = new float[this.sectionCount][2];

    for (index = 0; index < this.sectionCount; ++index) {
      for (col = 0; col < 2; ++col) {
        float[] start = this.lineStarts[index];
        start[col] = dataInputStream.readFloat();
      }
    }

    for (index = 0; index < this.sectionCount; ++index) {
      for (col = 0; col < 2; ++col) {
        float[] end = this.lineEnds[index];
        end[col] = dataInputStream.readFloat();
      }
    }

    this.curveArrowCount = dataInputStream.readInt();

    for (index = 0; index < 50; ++index) {
      for (col = 0; col < 3; ++col) {
        this.curveArrows[index][col] = dataInputStream.readInt();
      }
    }

    this.speedLimits = new float[this.pointCount];

    for (index = 0; index < this.pointCount; ++index) {
      // Each raw value is scaled by 1/360.
      this.speedLimits[index] = dataInputStream.readFloat() * 0.0027777778F;
    }

    // Four trailing floats are read and discarded to finish the record.
    dataInputStream.readFloat();
    dataInputStream.readFloat();
    dataInputStream.readFloat();
    dataInputStream.readFloat();

    try {
      dataInputStream.close();
    } catch (IOException e) {
      ;
    }

    // Order matters: boundaries are adjusted before computeLanes and computeHeadings read them,
    // and computeDeltas needs the center headings first.
    if (GameConfig.smoothEdges) {
      this.smoothBoundaries();
    }

    this.computeLanes();
    this.computeHeadings();
    this.computeSegments();
    this.computeDeltas();
    // Also resets sectionCount from the scene and currentPiece to 0.
    this.loadPieces(this.trackGroup);
  }

  /**
   * Each lane vector points from the inner to the outer boundary, and laneNormals holds the same
   * vector scaled to unit length.
   */
  private void computeLanes() {
    this.laneVectors = new float[this.pointCount << 1];
    this.laneNormals = new float[this.pointCount << 1];

    for (int i = 0; i < this.pointCount; ++i) {
      int offset = i * 2;
      this.laneVectors[offset] = this.outerPoints[offset] - this.innerPoints[offset];
      this.laneVectors[offset + 1] = this.outerPoints[offset + 1] - this.innerPoints[offset + 1];
      float length = VectorMath.distance(this.innerPoints[offset], this.innerPoints[offset + 1], this.outerPoints[offset], this.outerPoints[offset + 1]);
      this.laneNormals[offset] = this.laneVectors[offset] / length;
      this.laneNormals[offset + 1] = this.laneVectors[offset + 1] / length;
    }

  }

  /**
   * Change in center heading from the previous point; point 0 compares with the last point because
   * the path is closed. Values are raw differences, so 350 followed by 10 gives -340 rather than
   * 20.
   */
  private void computeDeltas() {
    this.headingDeltas = new float[this.pointCount];
    this.headingDeltas[0] = this.centerHeadings[0] - this.centerHeadings[this.pointCount - 1];

    for (int i = 1; i < this.pointCount; ++i) {
      this.headingDeltas[i] = this.centerHeadings[i] - this.centerHeadings[i - 1];
    }

  }

  // Moves both boundaries to 0.65 units from the center line
  private void smoothBoundaries() {
    // Each boundary point keeps its direction from the center point but its distance becomes 0.65;
    // the three small arrays are reused for every point.
    float[] boundary = new float[]{0.0F, 0.0F};
    float[] center = new float[]{0.0F, 0.0F};
    float[] offset = new float[]{0.0F, 0.0F};

    for (int i = 0; i < this.pointCount; ++i) {
      this.getPoint(2, i, boundary);
      this.getPoint(0, i, center);
      VectorMath.diffVec2(offset, boundary, center);
      VectorMath.normalize(offset);
      VectorMath.scaleVec2(offset, 0.65F);
      VectorMath.addVec2(offset, center);
      this.outerPoints[i * 2] = offset[0];
      this.outerPoints[i * 2 + 1] = offset[1];
      // The inner boundary repeats the same steps, with the center point still held in center.
      this.getPoint(1, i, boundary);
      VectorMath.diffVec2(offset, boundary, center);
      VectorMath.normalize(offset);
      VectorMath.scaleVec2(offset, 0.65F);
      VectorMath.addVec2(offset, center);
      this.innerPoints[i * 2] = offset[0];
      this.innerPoints[i * 2 + 1] = offset[1];
    }

  }

  /**
   * Segment i runs from point i to the next point, and the modulo makes the last segment wrap back
   * to point 0.
   */
  private void computeSegments() {
    this.totalLength = 0.0F;
    this.segmentLengths = new float[this.pointCount];
    this.cumulativeLengths = new float[this.pointCount];
    this.dirX = new float[this.pointCount];
    this.dirY = new float[this.pointCount];
    this.angles = new float[this.pointCount];

    for (int i = 0, offset = 0; i < this.pointCount; offset += 2) {
      float x1 = this.centerPoints[offset];
      float y1 = this.centerPoints[offset + 1];
      float x2 = this.centerPoints[(offset + 2) % (this.pointCount << 1)];
      float y2 = this.centerPoints[(offset + 3) % (this.pointCount << 1)];
      this.segmentLengths[i] = VectorMath.distance(x1, y1, x2, y2);
      this.totalLength += this.segmentLengths[i];
      this.cumulativeLengths[i] = this.totalLength;
      this.dirX[i] = (x2 - x1) / this.segmentLengths[i];
      this.dirY[i] = (y2 - y1) / this.segmentLengths[i];
      // Heading is measured from +y toward +x in degrees: a segment along +y gives 0, along +x
      // gives 90, and along -x gives -180 + 90 = -90, which is lifted to 270 below.
      this.angles[i] = -VectorMath.atan2(y2 - y1, x2 - x1) * 57.29578F + 90.0F;

      if (this.angles[i] < 0.0F) {
        this.angles[i] += 360.0F;
      }

      // i advances here while offset steps by two in the loop header, keeping offset equal to 2 *
      // i.
      ++i;
    }

  }

  /**
   * With edgeLimit 0.5, 0.7 gives 1, -0.7 gives -1 and any value from -0.5 to 0.5 gives 0.
   */
  public final int sideOf(float value) {
    if (value > this.edgeLimit) {
      return 1;
    } else {
      return value < -this.edgeLimit ? -1 : 0;
    }
  }

  /**
   * Index -1 yields 0, so segment 0 starts at distance 0.
   */
  public final float getCumulativeLength(int index) {
    return index < 0 ? 0.0F : this.cumulativeLengths[index];
  }

  /**
   * Index -1 wraps to the last segment, the one that closes the loop.
   */
  public final float getSegmentLength(int index) {
    return index < 0 ? this.segmentLengths[this.pointCount - 1] : this.segmentLengths[index];
  }

  /**
   * Places a point at a track distance on the given segment; offset is the distance past the
   * segment's start. E.g. with 10 units before segment 3 and distance 12, offset is 2 and the
   * point lies 2 units along its direction. out needs three entries, and the third receives the
   * segment heading.
   */
  public final float projectOnSegment(float distance, int segment, float[] out) {
    float offset = distance - this.getCumulativeLength(segment - 1);
    out[0] = this.centerPoints[segment << 1] + offset * this.dirX[segment];
    out[1] = this.centerPoints[(segment << 1) + 1] + offset * this.dirY[segment];
    out[2] = this.angles[segment];
    return offset;
  }

  /**
   * Pieces are children named Trozo01, Trozo02 and so on, padded to two digits, so i = 9 looks up
   * Trozo10. Each piece is cast to Group to search it for its lap nodes.
   */
  private void loadPieces(Group trackGroup) {
    Group trozoGroup;
    trozoGroup = (Group)trackGroup.find(857399069);
    this.sectionCount = trozoGroup.getChildCount();
    this.pieces = new Node[this.sectionCount];
    this.lapNodes = null;

    if (!GameConfig.noLapNodes) {
      this.lapNodes = new Node[this.sectionCount * 2];
    }

    for (int i = 0; i < this.sectionCount; ++i) {
      this.pieces[i] = SceneUtil.findNode(trozoGroup, "Trozo" + (i + 1 < 10 ? "0" : "") + (i + 1), false);

      if (!GameConfig.noLapNodes) {
        this.lapNodes[i] = SceneUtil.findNode((Group)this.pieces[i], "Lap1", false);
        this.lapNodes[this.sectionCount + i] = SceneUtil.findNode((Group)this.pieces[i], "Lap2", false);
      }
    }

    this.currentPiece = 0;
  }

  /**
   * For each of the inner, outer and center lines, the heading at point i is the angle of the step
   * from the previous point; point 0 steps from the last point.
   */
  public final void computeHeadings() {
    float[] p1 = new float[2];
    float[] p2 = new float[2];
    float[] diffVector = new float[2];
    this.leftHeadings = new float[this.pointCount];
    this.rightHeadings = new float[this.pointCount];
    this.centerHeadings = new float[this.pointCount];

    int previous;
    for (int i = 0; i < this.pointCount; ++i) {
      if ((previous = i - 1) < 0) {
        previous = this.pointCount - 1;
      }

      this.getPoint(1, i, p1);
      this.getPoint(1, previous, p2);
      VectorMath.diffVec2(diffVector, p1, p2);
      this.leftHeadings[i] = VectorMath.angle(diffVector) * 57.29578F;

      // When the step points toward negative y, the angle is reflected to 360 minus itself.
      if (diffVector[1] < 0.0F) {
        this.leftHeadings[i] = 360.0F - this.leftHeadings[i];
      }
    }

    for (int i = 0; i < this.pointCount; ++i) {
      if ((previous = i - 1) < 0) {
        previous = this.pointCount - 1;
      }

      this.getPoint(2, i, p1);
      this.getPoint(2, previous, p2);
      VectorMath.diffVec2(diffVector, p1, p2);
      this.rightHeadings[i] = VectorMath.angle(diffVector) * 57.29578F;

      if (diffVector[1] < 0.0F) {
        this.rightHeadings[i] = 360.0F - this.rightHeadings[i];
      }
    }

    for (int i = 0; i < this.pointCount; ++i) {
      if ((previous = i - 1) < 0) {
        previous = this.pointCount - 1;
      }

      this.getPoint(0, i, p1);
      this.getPoint(0, previous, p2);
      VectorMath.diffVec2(diffVector, p1, p2);
      // Adding 360 for negative y moves the angle into 0 to 360, e.g. a step along -y gives -90 +
      // 360 = 270.
      this.centerHeadings[i] = VectorMath.atan2(diffVector[1], diffVector[0]) * 57.29578F;

      if (diffVector[1] < 0.0F) {
        this.centerHeadings[i] += 360.0F;
      }
    }

  }

  /**
   * type 0 is the center line, 1 inner, 2 outer and 3 the lane vectors; out receives x then y.
   */
  public final void getPoint(int type, int index, float[] out) {
    int offset = index << 1;
    float[] source = null;
    switch (type) {
      case 0:
        source = this.centerPoints;
        break;

      case 1:
        source = this.innerPoints;
        break;

      case 2:
        source = this.outerPoints;
        break;

      case 3:
        source = this.laneVectors;
        break;
    }

    out[0] = source[offset];
    out[1] = source[offset + 1];
  }

  /**
   * Reads grid1, grid2 and so on in order and stops at the first missing node; returns true if at
   * least grid1 was found.
   */
  private boolean loadGridPositions(Group trackGroup) {
    float[] orientation = new float[4];
    boolean found;
    boolean done;
    int index;
    Transformable transformable;
    for (found = done = false, index = 0; !done && index < 4; ++index) {
      if ((transformable = SceneUtil.findGroup(trackGroup, "grid" + (index + 1), false)) != null) {
        transformable.getTranslation(this.gridPositions[index]);
        transformable.getOrientation(orientation);

        // M3G orientation is an angle followed by an axis; for a turn about the z axis, a negative
        // axis z flips the angle's sign so it expresses the same turn about +z.
        if (orientation[3] < 0.0F) {
          this.gridAngles[index] = -orientation[0];
        } else {
          this.gridAngles[index] = orientation[0];
        }

        found = true;
      } else {
        done = true;
      }
    }

    return found;
  }

  /**
   * Copies the slot's position into out, which needs three entries, and returns its angle.
   */
  public final float getGridPosition(int index, float[] out) {
    VectorMath.copyVec3(out, this.gridPositions[index]);
    return this.gridAngles[index];
  }

  /**
   * Lap is folded to 0 or 1 to pick the lap node set: on level 0 lap 2 maps to 1, elsewhere to 0.
   * When the position enters the next section's rectangle, that section becomes current, the piece
   * behind is hidden and the piece two ahead is shown. E.g. with 10 sections and currentPiece 9,
   * next is 0, ahead is 1 and previous is 8.
   */
  public final void advanceForward(float x, float y, int lap) {
    if (GameConfig.selectedLevel == 0 && lap == 2) {
      lap = 1;
    } else if (lap < 0) {
      lap = 0;
    }

    lap %= 2;
    int ahead;
    if ((ahead = this.currentPiece + 2) >= this.sectionCount) {
      ahead -= this.sectionCount;
    }

    int next;
    if ((next = this.currentPiece + 1) >= this.sectionCount) {
      next -= this.sectionCount;
    }

    boolean crossed;
    if (crossed = containsPoint(x, y, this.lineStarts[next], this.lineEnds[next])) {
      int previous;
      if ((previous = this.currentPiece - 1) < 0) {
        previous += this.sectionCount;
      }

      this.currentPiece = next;
      this.setPieceVisible(previous, lap, false);
      this.setPieceVisible(ahead, lap, true);
    }
  }

  /**
   * Mirror of advanceForward: entering the previous section's rectangle makes it current, hides
   * the piece after the old current and shows the piece two behind.
   */
  public final void retreatBackward(float x, float y, int lap) {
    if (GameConfig.selectedLevel == 0 && lap == 2) {
      lap = 1;
    } else if (lap < 0) {
      lap = 0;
    }

    lap %= 2;
    int behind;
    if ((behind = this.currentPiece - 2) < 0) {
      behind += this.sectionCount;
    }

    int previous;
    if ((previous = this.currentPiece - 1) < 0) {
      previous += this.sectionCount;
    }

    boolean crossed;
    if (crossed = containsPoint(x, y, this.lineStarts[previous], this.lineEnds[previous])) {
      int next;
      if ((next = this.currentPiece + 1) >= this.sectionCount) {
        next -= this.sectionCount;
      }

      this.currentPiece = previous;
      this.setPieceVisible(next, lap, false);
      this.setPieceVisible(behind, lap, true);
    }
  }

  /**
   * The lap node for this lap follows visible while the other lap's node takes the opposite, e.g.
   * with 10 sections, lap 1 and piece 3, lapNodes[13] is shown and lapNodes[3] is hidden. Missing
   * lap nodes are skipped.
   */
  public final void setPieceVisible(int piece, int lap, boolean visible) {
    this.pieces[piece].setRenderingEnable(visible);

    if (this.lapNodes != null) {
      if (this.lapNodes[this.sectionCount * lap + piece] != null) {
        this.lapNodes[this.sectionCount * lap + piece].setRenderingEnable(visible);
      }

      if (lap == 0) {
        if (this.lapNodes[this.sectionCount + piece] != null) {
          this.lapNodes[this.sectionCount + piece].setRenderingEnable(!visible);
        }
      } else if (this.lapNodes[piece] != null) {
        this.lapNodes[piece].setRenderingEnable(!visible);
      }
    }
  }

  /**
   * Finds the section rectangles that contain the position and keeps the one whose midpoint is
   * closest by x plus y distance. It shows that piece and the one after it, and hides the pieces
   * it passes.
   */
  public final void resetPosition(float x, float y, int lap) {
    float bestDistance = Float.MAX_VALUE;

    if (lap < 0) {
      lap = 0;
    }

    lap %= 2;

    for (int i = 0; i < this.sectionCount; ++i) {
      if (containsPoint(x, y, this.lineStarts[i], this.lineEnds[i])) {
        float[] midpoint = new float[]{this.lineStarts[i][0] + (this.lineEnds[i][0] - this.lineStarts[i][0]) * 0.5F, this.lineStarts[i][1] + (this.lineEnds[i][1] - this.lineStarts[i][1]) * 0.5F};
        float distance = VectorMath.abs(midpoint[0] - x) + VectorMath.abs(midpoint[1] - y);

        if (distance < bestDistance) {
          bestDistance = distance;
          this.currentPiece = i;
          int next;
          if ((next = this.currentPiece + 1) >= this.sectionCount) {
            next -= this.sectionCount;
          }

          this.setPieceVisible(this.currentPiece, lap, true);
          this.setPieceVisible(next, lap, true);
          // Skips the following piece so the loop does not hide the piece just shown.
          ++i;
        } else {
          this.pieces[i].setRenderingEnable(false);
        }
      } else {
        this.pieces[i].setRenderingEnable(false);
      }
    }

  }

  /**
   * Inclusive test against an axis-aligned rectangle; start must be the lower corner and end the
   * upper one.
   */
  private static boolean containsPoint(float x, float y, float[] start, float[] end) {
    return y <= end[1] && y >= start[1] && x <= end[0] && x >= start[0];
  }

  /**
   * The start and finish nodes may be absent from the scene, so both setters check for null.
   */
  public final void setStartVisible(boolean visible) {
    if (this.startNode != null) {
      this.startNode.setRenderingEnable(visible);
    }

  }

  public final void setFinishVisible(boolean visible) {
    if (this.finishNode != null) {
      this.finishNode.setRenderingEnable(visible);
    }

  }

  /**
   * Turns the checked ClassNotFoundException into an error, so callers need not declare it.
   */
  public static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classNotFoundException) {
      throw new NoClassDefFoundError(classNotFoundException.getMessage());
    }
  }
}
